/*
 * The caller gives the method name; either method must answer with an object holding an items
 * array, which becomes the list of Group passed to the callback.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of groups: the user's (groups.get) or the ones suggested to join (groups.getSuggestions).
 */
public class GroupsGet extends APIRequest
{
	private Callback callback;

	public GroupsGet(String method){
		super(method);
	}

	public GroupsGet setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		// A response that is not an object, or that lacks items, throws, and APIRequest reports
		// this as fail with -1.
		return Group.list(((JSONObject)r).getJSONArray("items"));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void success(Object result){
		callback.success((ArrayList<Group>)result);
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		public void success(ArrayList<Group> groups);
		public void fail(int ecode, String emsg);
	}
}
