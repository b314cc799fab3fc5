/*
 * Sends a JSON body as a UTF-8 HTTP POST through the Apache client and returns the reply body as
 * text. The public post method logs the request, calls doPost, logs the reply and turns an empty
 * body into null. doPost builds a fresh client with fixed timeouts on each call, adds the optional
 * Host and Body-Sign headers, executes, and unzips the body when the server marks it gzip. A
 * non-200 status yields a small error JSON string instead of the body. The client, request and
 * response fields are overwritten by every call, so concurrent calls on one instance share them.
 */
package com.fentenix.net;

import android.text.TextUtils;

import com.fentenix.utils.Logger;
import com.fentenix.utils.SdkConfig;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectWrapper {

	private static final String tag = HttpConnectWrapper.class.getSimpleName();
	/**
	 * Hold the client, request and response of the latest doPost call; each call replaces all
	 * three.
	 */
	private HttpClient client = null;
	private HttpPost post = null;
	private HttpResponse response = null;
	
	public HttpConnectWrapper(){
	}
	
    /**
     * Builds the reply used for any non-200 status, carrying the code -2 and an empty message; if
     * a put fails, the partly built object is still returned.
     */
    private static JSONObject createErrorJson() {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("", -2);
			result.put("ErrMsg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param url :url address
	 * @param content :post content
	 * @param attribute :values sent as the Body-Sign header
	 * @param state :2 adds the Host header
	 * @throws Exception
	 */
    private String doPost(String url,String content, Hashtable attribute,int state) throws Exception{

   	
    	String result  = null;
    	int gzipFlag = 0;
		post = new HttpPost(url);
		
		
		HttpParams httpParams = new BasicHttpParams();  
		httpParams.setParameter("charset", HTTP.UTF_8);
		// Connect timeout is 15 s and read timeout is 30 s; a timeout surfaces as an exception
		// thrown out of doPost and on through post.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		client = new DefaultHttpClient(httpParams);
			
		// Only state 2 adds a Host header, taken from the host part of a fixed URL; a malformed
		// URL is logged and the request goes on without it.
		if (state == 2){
			try {
				URL urlhost = new URL("http://api.example:9991");
				String host = urlhost.getHost();
				post.addHeader("Host",host);
			}catch (Exception e) {
				Logger.debug("-----******HttpConnectWrapper 获取host失败*******-----");
				Logger.debug(e.toString()+"");
			}
			
		}
		
		post.addHeader("Content-Type", "application/json");
        post.addHeader("charset", HTTP.UTF_8);
		// Advertising gzip is why the reply branch below checks Content-Encoding and may unzip the
		// body.
		post.setHeader("Accept-Encoding", "gzip, deflate");
		
		post.setEntity(new StringEntity(content.toString(), HTTP.UTF_8));  
		// Each value in the table is cast to String and sent as Body-Sign; keys only serve to look
		// values up, and a non-String key or value throws ClassCastException.
		if (attribute != null){

			Enumeration keys = attribute.keys();
			while (keys.hasMoreElements()) {  
				String key = (String)keys.nextElement();
				String sign = (String) attribute.get(key);
				post.setHeader("Body-Sign", sign);
				
		    }  
		}
		
		// When the SDK config flag is on, the secret header is set on every request.
		if(SdkConfig.secretEnabled)
			post.setHeader("fentenix-secret", ""); 
		
		response = client.execute(post);
		Logger.debug("httpResponse code:" + response.getStatusLine().getStatusCode() + "");
		
		// Any status other than 200, including other 2xx codes, discards the body and returns the
		// -2 error JSON.
		if (response.getStatusLine().getStatusCode() != 200) {

			result = createErrorJson().toString();

		} else {
			// One gzip entry among the Content-Encoding headers, matched case-insensitively, is
			// enough to take the unzip path; otherwise EntityUtils reads the entity as text.
			Header[] headers = response.getHeaders("Content-Encoding");
			if (headers != null) {
				for (int i = 0; i < headers.length; i++) {
					if (headers[i].getValue().equalsIgnoreCase("gzip"))
						gzipFlag++;

				}

				if (gzipFlag > 0) {
					InputStream in = response.getEntity().getContent();
					Logger.debug("  .......... gzip  解压 .......... :");
					in = new GZIPInputStream(new BufferedInputStream(in));
					StringBuffer data = new StringBuffer();

					// Decodes the unzipped bytes as UTF-8 in 1024-char chunks, appending only the
					// count of chars actually read each time.
					InputStreamReader reader = new InputStreamReader(in, HTTP.UTF_8);
					char[] buffer = new char[1024];
					int count = 0;

					while ((count = reader.read(buffer)) != -1) {
						data.append(new String(buffer, 0, count));
					}

					result = data.toString();
					
					in.close();
					reader.close();

				} else {
					result = EntityUtils.toString(response.getEntity());
				}
			}
		}
		// Releases the connections of this call's client; the next call builds a new one.
		client.getConnectionManager().shutdown();

        return result;
    }


	/**
	 * 发送请求，成功返回String
	 * @param url	请求地址
	 * @param content	请求内容
	 * @param attribute	Body-Sign 头的值
	 * @param state	为2时添加Host头
	 * @return	响应内容，为空时返回null
	 */
    public final String post(String url,String content, Hashtable attribute,int state) throws Exception{
  	
    	Logger.info(content + "");
    	String result  = doPost(url,content,attribute,state);
    	Logger.info(result + "");
    	// Both null and an empty body come back as null, so callers need only test for null.
    	if( TextUtils.isEmpty( result ) ){
    		return null;
    	}else{
    		return result;
    	}
    }


}
