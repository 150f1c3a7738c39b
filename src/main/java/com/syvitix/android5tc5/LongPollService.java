/*
 * A single static counter, which FriendsGetRequests overwrites with the server's count.
 */
package com.syvitix.android5tc5;

/**
 * Holds the counter of pending friend requests.
 */
public class LongPollService
{
	public static int numFriendRequests=0;
}
