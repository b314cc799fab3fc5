/*
 * Uploads the statistics log on a background thread. run reads the log file line by line and
 * bundles up to 200 JSON event lines at a time under one reused header of event, device, app and
 * user JSON. Each batch goes through sendPayload, sendWithFallback and trySend, which try the main
 * URL and then fallbackUrl when it is set. The first transport that works, direct or proxied, is
 * stored in sendMode for later batches. The Handler receives 1026 or 1027 as the result.
 */
package com.fentenix.d.stats;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.device.StreamUtil;
import com.fentenix.device.Platform.Sdk;
import com.fentenix.device.DeviceInfo;
import com.fentenix.proxy.HttpSender;
import com.fentenix.proxy.HttpSender.SendMode;

/**
 * 统计日志上传：在子线程中读取日志文件，每 200 条打包提交到统计服务器，主服务器提交失败时使用备份服务器。
 * 上传结果通过 Handler 消息通知。
 */
public final class TraceSender implements Runnable {
	private Handler handler = null;
	/**
	 * 统计服务器地址
	 */
	protected String uploadUrl;
	/**
	 * 配置的备份服务器地址，如果主服务器提交失败，会使用备份服务器
	 */
	protected String fallbackUrl;
	/**
	 * 默认服务器地址
	 */
	public static String defaultUploadUrl = "http://stats.example:8083/useractive";
	
	
	private Thread worker;

	private long lastSuccessTime = -1;
	private long lastFailureTime = -1;
	private int lastResultCode = -1;

	/**
	 * Starts at NeverTry so the first send probes direct and then proxy; it changes only after a
	 * successful send, and from then on only that transport is used.
	 */
	private SendMode sendMode = SendMode.NeverTry;
	
	private TraceSender(String url, Handler handler) {
		this.uploadUrl = url;
		this.handler = handler;
	}

	/**
	 * Each call builds a new sender, so each call starts its own upload thread.
	 */
	public static void start(String url, Handler handler) {
		TraceSender traceSender =  new TraceSender(url, handler);
		if (traceSender.worker == null)
			traceSender.worker = new Thread(traceSender, "northwind.statistics.Upload");
		if (!traceSender.worker.isAlive())
			traceSender.worker.start();
	}

	@Override
	public final void run() {
		Log.i("TraceSender", "BEGIN Upload with SERVER = " + uploadUrl);
		boolean isSent = false;
		File logfile = Statistics.getLogFile();
		// A missing or empty log counts as nothing to send: 1026 is posted and the file is never
		// opened.
		if (logfile == null || !logfile.exists() || logfile.length() == 0){
			// 1026：上传成功（无需上传）
			postStatus(1026);
			Log.e("TraceSender", "Needn't upload statistics log~~~~");
			return;
		}
		BufferedReader reader = null;
		String line = null;
		byte[] content = null;
		try{
			/**
			 * 一个包结构：header、DeviceInfo、AppInfo、UserInfo + event数组
			 */
			int BULK_SIZE = 200;
			reader = new BufferedReader(new FileReader(logfile));
			JSONObject bulkHead = new JSONObject(); //无变化，则直接取出二次利用
			bulkHead.put("header", Statistics.eventCallback.toJson());
			bulkHead.put("DeviceInfo", DeviceInfo.toJson());
			bulkHead.put("AppInfo", Statistics.uploadCallback.toJson());
			bulkHead.put("UserInfo", Statistics.reportCallback.toJson());
			while (true){
				JSONArray bulkArray = new JSONArray();
			    int bulkCnt = 0; //本批已读取的行数
			    // Blank lines still use up one of the 200 slots. For example, a 450-line file
			    // gives batches of 200, 200 and 50, and the null readLine in the third pass ends
			    // the loop once that batch is sent.
			    for(bulkCnt=0; bulkCnt< BULK_SIZE; bulkCnt++){
			    	line = reader.readLine();
			    	if(line == null){
			    		break;
			    	}else if(line.length() > 0){
						JSONObject eventObj = new JSONObject(line);
						bulkArray.put(bulkCnt, eventObj);
					}
			    }
			    if(bulkArray.length() >0){
			    	bulkHead.put("EventArray", bulkArray);
			    	content = bulkHead.toString().getBytes();
			    	isSent = sendPayload(content);
				    // A failed batch stops the upload and leaves later lines unsent; after a
				    // success the array is removed so the header object can carry the next batch.
				    if (isSent == false)
				    	break;
				    else
				    	bulkHead.remove("EventArray");
			    }
			    // With exactly 400 lines, the third pass reads null at once, sends nothing and
			    // ends here, so isSent keeps the result of the last batch.
			    if(line == null)
			    	break;
			}
		} catch (IOException e) {
			// 1027：上传失败
			postStatus(1027);
			Log.e("TraceSender", "END northwind statistics Upload FAILED!", e);
			return;
		} catch (JSONException e) {
			postStatus(1027);
			Log.e("TraceSender", "END northwind statistics Upload FAILED!", e);
			return;
		} catch (Exception e) {
			postStatus(1027);
			Log.e("TraceSender", "END Exception ERROR!", e);;
			return;
		} finally {
			StreamUtil.close(reader);
		}
		if (isSent) {
			postStatus(1026);
			Log.i("TraceSender", "END northwind statistics Upload SUCCESS!");
		} else {
			postStatus(1027);
			Log.e("TraceSender", "END northwind statistics Upload FAILED!");
		}
	}

	private final boolean sendPayload(byte[] payload) {
		boolean isSent = false;
		try {
			isSent = sendWithFallback("POST", payload);
		} catch (Exception e) {
			Log.e("TraceSender", "Trace Send Failed", e);
		}
		
		return isSent;
	}
	
	private boolean sendWithFallback (String method, byte[] data) {
		try {
			// Parsing only checks the main URL's syntax; a malformed URL fails the send before any
			// request, even when fallbackUrl is set.
			URI u = new URI(uploadUrl);
		} catch (URISyntaxException uriE) {
			uriE.printStackTrace();
			return false;
		}
		boolean result = trySend(uploadUrl, method, data);
		if (result != true && fallbackUrl != null) 
			result = trySend(fallbackUrl, method, data);
		return result;
	}
	
	private boolean trySend(String url, String method, byte[] data) {
		boolean isSent = false;
		// A null or empty URL returns false without a request.
		if (url != null && url.length() > 0) {
			HttpSender.ProxyInfo proxyInfo = null;
			switch (sendMode) {
			case Direct:
				isSent = HttpSender.isSuccess(HttpSender.send(url, method, data, proxyInfo));
				break;
			case ViaProxy:
				proxyInfo = HttpSender.ProxyInfo.DEFAULT;
				isSent = HttpSender.isSuccess(HttpSender.send(url, method, data, proxyInfo));
				
				break;
			case NeverTry:
				isSent = HttpSender.isSuccess(HttpSender.send(url, method, data, proxyInfo));
				if (isSent != true){
					// The proxy retry happens only when Sdk.canUseProxy allows it; if both
					// attempts fail, sendMode stays NeverTry and the next batch probes again.
					if(Sdk.canUseProxy()){
						proxyInfo = HttpSender.ProxyInfo.DEFAULT;
						isSent = HttpSender.isSuccess(HttpSender.send(url, method, data, proxyInfo));
						if (isSent == true)
							sendMode = SendMode.ViaProxy;
					}
				}else {
					sendMode = SendMode.Direct;
				}
				
				break;
			}
		
		}
		return isSent;
	}

	private void postStatus(int status) {
		if (handler != null) {
			// Removing a pending message with the same code first keeps at most one such status
			// queued.
			if(handler.hasMessages(status))
				handler.removeMessages(status);
			handler.sendEmptyMessage(status);
		}
	}
}
