/*
 * The same request as FriendsAdd under friends.delete, without a text param.
 */
package com.syvitix.android5tc5.api;

/**
 * Declines the user's friend request or ends the friendship; its Callback is FriendsAdd's.
 */
public class FriendsDelete extends FriendsAdd
{
	public FriendsDelete(int uid){
		super("friends.delete", uid);
	}
}
