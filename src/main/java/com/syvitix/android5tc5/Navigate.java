/*
 * Opens screens by starting a new MainActivity, whose extras name the fragment to show and carry
 * its arguments.
 */
package com.syvitix.android5tc5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Navigate
{
	/**
	 * Opens the fragment of the given class name in a new MainActivity, with args as its arguments.
	 */
	public static void to(String fragment, Bundle args, Activity act){
		Intent intent=new Intent(act, MainActivity.class);
		// Pass the simple class name, which MainActivity resolves within the fragments package.
		intent.putExtra("class", fragment);
		intent.putExtra("args", args);
		act.startActivity(intent);
	}
}
