/*
 * Picks the API method by the sign of the id and reads the first element of the answered array as
 * a UserProfile, so a group's name and photo come through the same fields as a user's.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

import org.json.JSONArray;

/**
 * The name and photo of a user (id greater than 0) or of a group (its id negated).
 */
public class ProfileGet extends APIRequest
{
	private Callback callback;

	/**
	 * E.g. id -15 calls groups.getById with group_id=15, id 42 calls users.get with user_ids=42,
	 * and 0 also goes to users.get.
	 */
	public ProfileGet(int id){
		super(id<0 ? "groups.getById" : "users.get");
		if(id<0)
			param("group_id", -id);
		else
			param("user_ids", id);
	}

	public ProfileGet setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		// An empty array throws here and ends in fail with -1.
		return new UserProfile(((JSONArray)r).getJSONObject(0));
	}

	@Override
	protected void success(Object result){
		callback.success((UserProfile)result);
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		public void success(UserProfile profile);
		public void fail(int ecode, String emsg);
	}
}
