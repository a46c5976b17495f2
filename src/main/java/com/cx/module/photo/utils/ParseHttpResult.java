package com.cx.module.photo.utils;

import com.cx.module.photo.safebox.bean.Result;

import java.lang.reflect.Type;

/**
 * <pre> 解析HTTP返回结果的类 </pre>
 *
 */
public class ParseHttpResult  {
    
    /** 服务器返回成功结果 */
    public static final int SERVICE_RESULT_SUCCESS = 200;
    
    /**
     * 未做解析，始终返回null
     *
     * @param encoding 返回内容
     * @param type 服务器返回的类型
     * @return null
     */
    public static <T> Result<T> getHttpParseResult(String encoding, Type type) {
        
    	// encoding and type are ignored, so callers must handle null as the only possible result.
        return null;
    }
    
    /**
     * 空实现
     *
     * @param result
     */
    private static <T> void setResponseData(Type type, Result< T> result, T data) {
        
    }
}
