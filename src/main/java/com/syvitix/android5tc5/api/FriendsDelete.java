package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

public class FriendsDelete extends APIRequest
{
	private Callback callback;
	private int uid;

	public FriendsDelete(int uid){
		super("friends.delete");
		this.uid=uid;
		param("user_id", uid);
	}

	public FriendsDelete setCallback(Callback c){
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
		public void success(int uid, int result);
		public void fail(int ecode, String emsg);
	}
}
