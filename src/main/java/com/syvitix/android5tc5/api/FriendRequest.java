/*
 * One friend request read from JSON: the sender's profile, optional texts and mutual friends, plus
 * a local state that the UI changes.
 */
package com.syvitix.android5tc5.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class FriendRequest
{
	public UserProfile profile;
	public String info;
	public String message;
	public int numMutualFriends;
	public UserProfile[] mutualFriends;
	/** 0 new, 1 in progress, 2 done, 3 declined */
	public int state=0;

	public FriendRequest(JSONObject o) throws Exception{
		// user is required; a missing key throws here and fails the whole list.
		profile=new UserProfile(o.getJSONObject("user"));
		// null, not empty text, when the key is absent.
		info=o.optString("info", null);
		message=o.optString("message", null);
		// Read apart from the mutual array, so it need not equal mutualFriends.length; 0 when
		// absent.
		numMutualFriends=o.optInt("mutual_count");
		JSONArray m=o.optJSONArray("mutual");
		// Without a mutual array this is an empty array, never null.
		mutualFriends=new UserProfile[m==null ? 0 : m.length()];
		for(int i=0;i<mutualFriends.length;i++)
			mutualFriends[i]=new UserProfile(m.getJSONObject(i));
	}

	static ArrayList<FriendRequest> list(JSONArray a) throws Exception{
		ArrayList<FriendRequest> reqs=new ArrayList<FriendRequest>();
		for(int i=0;i<a.length();i++)
			reqs.add(new FriendRequest(a.getJSONObject(i)));
		return reqs;
	}
}
