/*
 * Fetches a page of incoming friend requests together with recommendations. parse runs on the
 * worker thread: it updates the global pending counter, keeps recommends and their count in
 * fields, and returns the items. success then hands all three on, so one instance serves a single
 * exec.
 */
package com.syvitix.android5tc5.api;

import com.syvitix.android5tc5.APIRequest;
import com.syvitix.android5tc5.LongPollService;

import org.json.JSONObject;

import java.util.ArrayList;

public class FriendsGetRequests extends APIRequest
{
	private Callback callback;
	private ArrayList<FriendRequest> recommends;
	private int numRecoms;

	public FriendsGetRequests(int offset, int count, boolean onlyRecommends){
		super("friends.getRequests");
		// offset and count select the page; only_recommends is sent as 1 or 0.
		param("offset", offset);
		param("count", count);
		param("only_recommends", onlyRecommends ? 1 : 0);
	}

	public FriendsGetRequests setCallback(Callback c){
		callback=c;
		return this;
	}

	@Override
	protected Object parse(Object r) throws Exception{
		JSONObject o=(JSONObject)r;
		// The answer's count is the number of pending requests, which the counter follows.
		LongPollService.numFriendRequests=o.getInt("count");
		// The counter is set before the arrays are read, so it changes even if a later key is
		// missing and the request then fails.
		recommends=FriendRequest.list(o.getJSONArray("recommends"));
		numRecoms=o.getInt("recommends_count");
		return FriendRequest.list(o.getJSONArray("items"));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void success(Object result){
		callback.success((ArrayList<FriendRequest>)result, recommends, numRecoms);
	}

	@Override
	protected void fail(int ecode, String emsg){
		callback.fail(ecode, emsg);
	}

	public interface Callback{
		public void success(ArrayList<FriendRequest> requests, ArrayList<FriendRequest> recommends, int numRecoms);
		public void fail(int ecode, String emsg);
	}
}
