/*
 * Stores the Application instance in a static field during onCreate, so code without a Context of
 * its own, such as the database cache, can use App.context once the app has started.
 */
package com.syvitix.android5tc5;

import android.app.Application;
import android.content.Context;

/**
 * Holds the app-wide Context for the classes that have none of their own.
 */
public class App extends Application
{
	public static Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
	}
}
