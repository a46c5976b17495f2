/*
 * Sends form-encoded HTTP GET and POST requests and returns the response body as a string. Each
 * verb has a blocking form that returns the body, or null on failure. It also has a form that runs
 * the same request on a pool of five threads and reports through OnJsonResponse. Both forms go
 * through requestPost or requestGet, and the callback runs on the thread that made the request.
 * Parameter values are URL-encoded as UTF-8 by getRequestData.
 */
package com.yc.cbaselib.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestUtil extends HttpUtil
{
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	
	private static final String encode = "utf-8";	
	/**
	 * Used only as the connect timeout; no read timeout is set, so a slow response can block its
	 * thread.
	 */
	private static final int timeoutMillis = 5000;	
		
	HttpRequestUtil(){}
		
	public void test()
	{
        
	}
	
	public void stop()
	{

	}
	
	public void post(final String url, final Map<String, String> params, final OnJsonResponse onJsonResponse)
	{	
		mExecutorService.submit(new Runnable() {
			public void run() 
			{
				requestPost(url, params, onJsonResponse);
			}
		});
	}
	
	public String post(final String url, final Map<String, String> params)
	{	
		return requestPost(url, params, null);
	}
	
	public void post(String url, final Map<String, String> header, final Map<String, String> params, final OnJsonResponse onJsonResponse)
	{
	}
	
	public String post(final String url, final Map<String, String> header, final Map<String, String> params)
	{
		return null;
	}
	
	public void get(final String url, final Map<String, String> params, final OnJsonResponse onJsonResponse)
	{	
		mExecutorService.submit(new Runnable() {
			public void run() 
			{
				requestGet(url, params, onJsonResponse);
			}
		});
	}
	
	public String get(final String url, final Map<String, String> params)
	{	
		return requestGet(url, params, null);
	}

	private String requestPost(final String url, final Map<String, String> params,
			final OnJsonResponse onJsonResponse)
	{
		// The body is built before connecting. A null or empty params map gives an empty body,
		// because getRequestData catches its own exception. getBytes uses the platform default
		// charset.
		byte[] data = getRequestData(params, encode).toString().getBytes();
		HttpURLConnection c = null;
		
		try 
		{
			URL mURL			= new URL(url);
			c = (HttpURLConnection) mURL.openConnection();
			c.setConnectTimeout 	(timeoutMillis);
			c.setDoInput			(true);
			c.setDoOutput			(true);
			c.setRequestMethod		("POST");
			c.setUseCaches			(false);
			
			// The length is the byte count of the encoded body, not its character count.
			c.setRequestProperty	("Content-Length", String.valueOf(data.length));
			
			OutputStream outStream 	= c.getOutputStream();
			outStream.write			(data);			
			outStream.close			();
			
			int responseCode = c.getResponseCode();
			// Only 200 counts as success. Any other status, 201 or 204 included, is reported as
			// HTTP_FAIL and null is returned.
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
                String result = dealResponseResult(c.getInputStream());

                if (onJsonResponse != null)
                {
                    onJsonResponse.onJsonReceived(url, HTTP_SUCCESS, result);
                }

				return result;
			}
			else
			{
				if (onJsonResponse != null)
				{
					onJsonResponse.onJsonReceived(url, HTTP_FAIL, "fail code : " + responseCode);
				}
			}
		
		} 
		catch (IOException e) 
		{	
			e.printStackTrace();
			
			if (onJsonResponse != null)
			{
				onJsonResponse.onJsonReceived(url, HTTP_FAIL, "fail msg : " + e.getMessage());
			}
		}
		finally
		{
			if (c != null)
			{
				c.disconnect();
			}
		}
				
		return null;
	}
	
	/**
	 * For example, {a: "x y", b: "1"} gives "a=x+y&b=1", in the map's iteration order. Keys are
	 * not encoded. The last '&' is removed. For an empty map, deleteCharAt(-1) throws, which is
	 * caught, and an empty buffer is returned.
	 */
	private StringBuffer getRequestData(Map<String, String> params, String encode) 
	{  
	    StringBuffer stringbuffer = new StringBuffer();     
	    try 
	    {  
	    	for (Map.Entry<String, String> entry : params.entrySet()) 
	    	{  
	    	    stringbuffer.append(entry.getKey())  
	            .append("=")  
	            .append(URLEncoder.encode(entry.getValue(), encode))  
	            .append("&");  
	    	}  
	        
	        stringbuffer.deleteCharAt(stringbuffer.length() - 1);    
	    } 
	    catch (Exception e) 
	    {  
	        e.printStackTrace();  
	    }  
	        
	    return stringbuffer;  
	}
	

    /**
     * Reads to end of stream and decodes with the platform default charset. A read error is passed
     * on, so the caller reports a failure rather than the bytes read so far.
     */
    private String dealResponseResult(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;

        try
        {
            while ((len = inputStream.read(data)) != -1)
            {
                byteArrayOutputStream.write(data, 0, len);
            }
        }
        catch (IOException e)
        {
            throw e;
        }

        return new String(byteArrayOutputStream.toByteArray());
    }

	
	private String requestGet(final String url, final Map<String, String> params, 
			final OnJsonResponse onJsonResponse)
	{
		// 参数以 key=value 的形式用&连接，拼接在url的?后面
		try
		{
			StringBuilder theUrl = new StringBuilder();
			theUrl.append(url);
			theUrl.append("?");
			if(params!=null&&params.size()!=0){
				theUrl.append(getRequestData(params, encode));
			}

			URL mURL 		= new URL(theUrl.toString());
					
			HttpURLConnection c = (HttpURLConnection) mURL.openConnection();
			c.setConnectTimeout(timeoutMillis);
			c.setRequestMethod("GET");
			
			int responseCode = c.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				// This callback passes the original url, not the one with the query string.
				String result = dealResponseResult(c.getInputStream());
				
				if (onJsonResponse != null)
				{
					onJsonResponse.onJsonReceived(url, HTTP_SUCCESS, result);
				}
				
				// Also prints the body to standard output.
				System.out.print("result = " + result);
				
				return result;
			}
			else
			{
				if (onJsonResponse != null)
				{
					onJsonResponse.onJsonReceived(url, HTTP_FAIL, "fail code : " + responseCode);
				}
			}
		}
		catch (Exception e) 
		{
			// Catches Exception, so a malformed url and a network failure both come back as
			// HTTP_FAIL with the exception message, and null is returned.
			e.printStackTrace();
			
			if (onJsonResponse != null)
			{
				onJsonResponse.onJsonReceived(url, HTTP_FAIL, "fail msg : " + e.getMessage());
			}
		}
		
		return null;
	}
}
