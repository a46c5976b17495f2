/*
 * One number rule; delSpecTempSms reads its vtype and ctype.
 */
package com.cx.tools.check.tel;

public class TempOwnPhoneTypeItem {
    // 匹配的号码
    public String vtype;
    // 匹配后写入的 data_type
    public String ctype;
    public String pname;
    public String cname;
    public String ptype;
}
