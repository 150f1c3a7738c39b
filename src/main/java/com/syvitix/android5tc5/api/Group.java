/*
 * A group, event or page read from JSON, with list building a list from a JSON array. Missing
 * numbers read as 0, a missing name as empty text and a missing photo as null.
 */
package com.syvitix.android5tc5.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Group
{
	public int id;
	public String name;
	/** 0 group, 1 event, 2 public page */
	public int type;
	/** 0 open, 1 closed, 2 private */
	public int isClosed;
	/** unix seconds */
	public int startTime;
	public String photo;

	public Group(JSONObject o){
		id=o.optInt("id");
		name=o.optString("name");
		type=o.optInt("type");
		isClosed=o.optInt("is_closed");
		startTime=o.optInt("start_time");
		photo=o.optString("photo", null);
	}

	/** The name, which SearchIndexer searches. */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Any element that is not an object throws and fails the whole list.
	 */
	static ArrayList<Group> list(JSONArray a) throws Exception{
		ArrayList<Group> groups=new ArrayList<Group>();
		for(int i=0;i<a.length();i++)
			groups.add(new Group(a.getJSONObject(i)));
		return groups;
	}
}
