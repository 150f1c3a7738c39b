/*
 * A static list of friends in memory; add appends without checking for duplicates.
 */
package com.syvitix.android5tc5.data;

import com.syvitix.android5tc5.api.UserProfile;

import java.util.ArrayList;

/**
 * The user's friends, kept in memory.
 */
public class Friends
{
	public static ArrayList<UserProfile> friends=new ArrayList<UserProfile>();

	public static void add(UserProfile profile){
		friends.add(profile);
	}
}
