/*
 * Sends friends.deleteAllRequests with no params; the callback learns only of success, or of the
 * error code and message.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

public class FriendsDeleteAllRequests extends APIRequest
{
	private Callback callback;

	public FriendsDeleteAllRequests(){
		super("friends.deleteAllRequests");
	}

	public FriendsDeleteAllRequests setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		return r;
	}

	@Override
	protected void success(Object result){
		callback.success();
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		public void success();
		public void fail(int ecode, String emsg);
	}
}
