/*
 * Searches groups by text one page at a time; parse stores the server's total in subs and returns
 * the page's groups, and success hands both on.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;

import org.json.JSONObject;

import java.util.List;

public class GroupsSearch extends APIRequest
{
	private Callback callback;
	private int subs;

	public GroupsSearch(String query, int offset, int count){
		super("groups.search");
		// The query goes out as q; offset and count select the page.
		param("q", query);
		param("offset", offset);
		param("count", count);
	}

	public GroupsSearch setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		// Written on the worker thread in parse and read later in success, so an instance serves a
		// single exec.
		subs=((JSONObject)r).getInt("count");
		return Group.list(((JSONObject)r).getJSONArray("items"));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void success(Object result){
		callback.success((List<Group>)result, subs);
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		/** subs: the number of matches that the server counts */
		public void success(List<Group> groups, int subs);
		public void fail(int ecode, String emsg);
	}
}
