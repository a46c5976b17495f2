/*
 * Plain holder that pairs a numeric status code with an error message, both as public fields.
 */
package com.cx.tools.net;

public class MyResponseError {
    public int statusCode;
    public String errorStr;

    public MyResponseError(){}
    
    public MyResponseError(int statusCode , String errorStr){
        this.statusCode = statusCode;
    	this.errorStr = errorStr;
    }
}
