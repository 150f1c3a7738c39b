/*
 * Base class of the Robolectric screen tests. Before each test a fresh API server starts on a free
 * port and APIRequest.apiURL points at it, and the static Groups cache is reloaded from it; after
 * the test the server stops. start builds MainActivity from an intent and returns the content
 * view's first child once pending work has run. pull and texts simulate a drag and gather shown
 * text, and waitUi must follow any step that sends a request.
 */
package com.syvitix.android5tc5;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitix.android5tc5.data.Groups;
import com.syvitix.android5tc5.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stub for each test, points the app at it, and runs the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="h1000dp")
public abstract class StubTest
{
	protected ApiServer stub;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startStub() throws Exception{
		stub=new ApiServer();
		APIRequest.apiURL="http://127.0.0.1:"+stub.start()+"/method/";
		// Static state outlives a test: the groups held are loaded anew from this stub.
		Groups.listener=null;
		Groups.reload(true);
		waitUi();
	}

	@After
	public void stopStub(){
		stub.stop();
	}

	/** Starts MainActivity as Navigate.to does and returns the fragment's view once loaded. */
	protected View start(String fragment, Bundle args) throws Exception{
		Intent intent=new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if(fragment!=null){
			intent.putExtra("class", fragment);
			intent.putExtra("args", args);
		}
		// setup takes the activity through create, start and resume and makes it visible.
		controller=Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitUi();
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Drags the list down by dy pixels from its top, and lets go when release is set. */
	protected static void pull(View list, int dy, boolean release){
		long t=SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Two MOVEs: the first passes the touch slop and starts the pull, the second sets the
		// final drag; y starts at 10, so the list must already be at its top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t+10, MotionEvent.ACTION_MOVE, 50, 10+dy/2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t+20, MotionEvent.ACTION_MOVE, 50, 10+dy, 0));
		if(release)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t+30, MotionEvent.ACTION_UP, 50, 10+dy, 0));
	}

	/** The texts of the shown views with this id, in layout order. */
	protected static ArrayList<String> texts(View v, int id){
		ArrayList<String> found=new ArrayList<String>();
		// id 0: every text view with a text
		if((id==0 ? v instanceof TextView && ((TextView) v).length()>0 : v.getId()==id) && v.isShown())
			found.add(((TextView) v).getText().toString());
		if(v instanceof ViewGroup){
			for(int i=0;i<((ViewGroup) v).getChildCount();i++)
				found.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		}
		return found;
	}

	/** Lets the requests and image loads answer and the UI thread run what they posted. */
	protected void waitUi() throws Exception{
		// Requests answer on other threads, so each round sleeps 50 ms of real time and then
		// advances the paused main looper by 200 ms; twelve rounds give 600 ms and 2.4 s.
		for(int i=0;i<12;i++){
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}
}
