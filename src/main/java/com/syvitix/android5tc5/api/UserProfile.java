/*
 * Id, name and photo of a user or group read from JSON; absent fields give 0, empty text and null.
 */
package com.syvitix.android5tc5.api;

import org.json.JSONObject;

public class UserProfile
{
	public int uid;
	public String fullName;
	public String photo;

	public UserProfile(JSONObject o){
		uid=o.optInt("id");
		fullName=o.optString("name");
		photo=o.optString("photo", null);
	}
}
