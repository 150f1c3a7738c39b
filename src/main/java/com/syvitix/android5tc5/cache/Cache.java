/*
 * Opens or creates cache.db on each call, makes sure the api_requests table exists, inserts the
 * method with its args written as a JSON object, and closes the database. App.context must already
 * be set by App.onCreate.
 */
package com.syvitix.android5tc5.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitix.android5tc5.App;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps API calls that failed in the app's database, so that they can be sent again.
 */
public class Cache
{
	public static void putApiRequest(String method, HashMap<String, String> args){
		SQLiteDatabase db=App.context.openOrCreateDatabase("cache.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS api_requests (method TEXT, args TEXT)");
		ContentValues values=new ContentValues();
		values.put("method", method);
		// E.g. {user_id=5} is stored as {"user_id":"5"}; values stay strings.
		values.put("args", new JSONObject(args).toString());
		db.insert("api_requests", null, values);
		db.close();
	}
}
