/*
 * Integer result codes shared by the network code; several equal standard HTTP statuses (200, 204,
 * 400, 403, 412, 500), and the rest are local values for cases outside HTTP.
 */
package com.cx.tools.net;

public class ResultCode {
    public static final int CODE_NET_ERROR = 0x62;
    public static final int CODE_SERVER_NET_ERROR = 0x61;

    public static final int Code_OK = 200;
    public static final int Code_Time_Out = 0x63;
    public static final int Code_No_Data = 204;
    public static final int Code_Data_Null = 100;
    public static final int Code_Para_Error = 400;
    public static final int Code_Server_Refused = 403;
    public static final int Code_Server_Failure = 412;
    public static final int Code_Server_Error = 500;
    // Json解析出错。
    public static final int JSON_PARSE_ERROR = 110;
    // 资源没有找到。
    public static final int RESOURCE_NOT_FOUND = 111;
}
