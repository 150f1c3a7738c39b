/*
 * Runs one API call per instance. The subclass constructor stores the method name and params. exec
 * shows the optional progress dialog and starts a thread that posts the params as a form, reads
 * the JSON answer and calls the subclass's parse on that thread. The outcome is posted to the main
 * looper, where the dialog is dismissed and success or fail runs unless cancel was called. Any
 * exception on the way, including one thrown by parse, ends in fail with code -1.
 */
package com.syvitix.android5tc5;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every API request: posts the method and its params to apiURL+method off the UI thread and
 * hands the answer's "response" to parse, then success, or its error to fail, on the UI thread.
 */
public abstract class APIRequest
{
	/** The API address, a setting: this machine's API server by default. */
	public static String apiURL="http://localhost:8080/method/";

	private String method;
	/**
	 * Values are stored as text, and a later call with the same key replaces the earlier value;
	 * HashMap order is not fixed, so the pairs in the body may come in any order.
	 */
	private HashMap<String, String> params=new HashMap<String, String>();
	/**
	 * Set by cancel and read in the posted callback; it only suppresses success and fail, while
	 * the HTTP call still runs to its end.
	 */
	private boolean canceled=false;
	private ProgressDialog progress;

	public APIRequest(String method){
		this.method=method;
	}

	/**
	 * String.valueOf turns numbers into decimal text and a null value into the text null, so
	 * param("user_id", 5) sends user_id=5.
	 */
	protected void param(String key, Object value){
		params.put(key, String.valueOf(value));
	}

	/** Turns the answer's "response" into the result handed to success. */
	protected abstract Object parse(Object response) throws Exception;
	/**
	 * success and fail run on the main thread after parse; each exec calls exactly one of them, or
	 * neither after cancel.
	 */
	protected abstract void success(Object result);
	protected abstract void fail(int ecode, String emsg);

	/**
	 * Call before exec, which only shows a dialog created here; the user can't dismiss it, and it
	 * closes when the answer is handled.
	 */
	public APIRequest wrapProgress(Context context){
		progress=new ProgressDialog(context);
		progress.setMessage(context.getString(R.string.loading));
		progress.setCancelable(false);
		return this;
	}

	/**
	 * The view is not read; this form lets exec be called with a View argument.
	 */
	public APIRequest exec(View view){
		return exec();
	}

	public APIRequest exec(){
		if(progress!=null)
			progress.show();
		// Bound to the main looper whatever thread calls exec, so the result is always handled on
		// the UI thread.
		final Handler handler=new Handler(Looper.getMainLooper());
		new Thread(new Runnable(){
			public void run(){
				// These defaults stay when anything throws, so fail then gets -1 and this message.
				int code=-1;
				String msg="network error";
				Object result=null;
				try{
					JSONObject r=new JSONObject(post());
					// An error object takes precedence; response is read only without one, and a
					// missing response key throws and keeps the defaults.
					JSONObject err=r.optJSONObject("error");
					if(err!=null){
						code=err.optInt("error_code");
						msg=err.optString("error_msg");
					}else{
						result=parse(r.get("response"));
						// Set after parse, so an exception in parse keeps the code at -1.
						code=0;
					}
				}catch(Exception x){
					Log.i("vk", "API request "+method+" failed: "+x);
				}
				final int ecode=code;
				final String emsg=msg;
				final Object res=result;
				handler.post(new Runnable(){
					public void run(){
						if(progress!=null)
							progress.dismiss();
						// The dialog is dismissed before the cancel check, so a canceled request
						// still closes it.
						if(canceled) return;
						if(ecode==0)
							success(res);
						else
							fail(ecode, emsg);
					}
				});
			}
		}).start();
		return this;
	}

	public void cancel(){
		canceled=true;
	}

	/**
	 * Joins URL-encoded UTF-8 key=value pairs with &, e.g. q="a b" and count=2 give q=a+b&count=2
	 * in either order; setting doOutput makes the connection send a POST.
	 */
	private String post() throws Exception{
		StringBuilder body=new StringBuilder();
		for(Map.Entry<String, String> e:params.entrySet()){
			if(body.length()>0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn=(HttpURLConnection) new URL(apiURL+method).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out=conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// An error status of 400 or more makes getInputStream throw, which exec turns into the -1
		// failure.
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception{
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		byte[] b=new byte[4096];
		int n;
		// Copies 4096-byte chunks into the buffer until read reports no more data, then closes the
		// stream.
		while((n=in.read(b))>0)
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}
}
