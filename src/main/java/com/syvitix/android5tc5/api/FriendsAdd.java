/*
 * Sends friends.add for a user, with an optional text, and hands the numeric response to the
 * callback together with the user id. The protected constructor lets subclasses reuse the user_id
 * param and the callback under another method.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

public class FriendsAdd extends APIRequest
{
	private Callback callback;
	private int uid;

	public FriendsAdd(int uid, String message){
		this("friends.add", uid);
		if(message!=null)
			param("text", message);
	}

	protected FriendsAdd(String method, int uid){
		super(method);
		this.uid=uid;
		param("user_id", uid);
	}

	/**
	 * Set this before exec, because success and fail both call it.
	 */
	public FriendsAdd setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		return r;
	}

	@Override
	protected void success(Object result){
		callback.success(uid, (Integer)result);
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		/** result: 1 the request is sent, 2 the user's request is accepted */
		public void success(int uid, int result);
		public void fail(int ecode, String emsg);
	}
}
