/*
 * Caches the groups.get result in a static list and passes copies to one static listener, so the
 * last screen to set listener receives every update. The callbacks run on the UI thread. When
 * groups are already cached, reload calls the listener before it returns.
 */
package com.syvitix.android5tc5.data;

import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.api.GroupsGet;

import java.util.ArrayList;

/**
 * The user's groups and events, loaded from the API and handed on to the listener.
 */
public class Groups
{
	public static Listener listener;
	/**
	 * null until the first successful load.
	 */
	private static ArrayList<Group> groups;

	/**
	 * Hands the groups on to the listener, loading them first when they aren't loaded yet or force
	 * is set. A failed load hands on what is held.
	 */
	public static void reload(boolean force){
		if(groups!=null && !force){
			update();
			return;
		}
		new GroupsGet("groups.get").setCallback(new GroupsGet.Callback(){
			public void success(ArrayList<Group> g){
				groups=g;
				update();
			}
			public void fail(int ecode, String emsg){
				update();
			}
		}).exec();
	}

	private static void update(){
		// The listener gets a copy, so changing its list leaves the cache intact; with nothing
		// loaded it gets an empty list.
		if(listener!=null)
			listener.onGroupsUpdated(groups==null ? new ArrayList<Group>() : new ArrayList<Group>(groups));
	}

	public interface Listener{
		public void onGroupsUpdated(ArrayList<Group> groups);
	}
}
