/*
 * Checks pieces used across screens: where IconBgDrawable places its icon and what padding it
 * reserves, how GroupsGet reports API and network errors, and that RefreshableListView ignores a
 * short pull or a pull with dragging disabled.
 */
package com.syvitix.android5tc5;

import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.api.GroupsGet;
import com.syvitix.android5tc5.ui.RefreshableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class LibraryTest extends StubTest
{
	@Test
	public void iconSitsLeftCentredAndReservesPadding(){
		ShapeDrawable icon=new ShapeDrawable();
		icon.setIntrinsicWidth(16);
		icon.setIntrinsicHeight(16);
		IconBgDrawable d=new IconBgDrawable(icon);
		d.setBounds(new Rect(10, 0, 200, 40));
		// The 16x16 icon keeps the left edge and is centred vertically: (40-16)/2 = 12 gives top
		// 12 and bottom 28.
		assertEquals(new Rect(10, 12, 26, 28), icon.getBounds());
		// Bounds lower than the icon grow to its height.
		d.setBounds(0, 0, 100, 10);
		assertEquals(new Rect(0, 0, 16, 16), icon.getBounds());
		Rect padding=new Rect();
		d.getPadding(padding);
		// Padding reserves the icon width plus a scaled gap, on the left only.
		assertEquals(new Rect(16+Global.scale(5), 0, 0, 0), padding);
	}

	@Test
	public void requestErrorsReachFail() throws Exception{
		final ArrayList<String> got=new ArrayList<String>();
		GroupsGet.Callback callback=new GroupsGet.Callback(){
			public void success(ArrayList<Group> groups){
				got.add("success");
			}
			public void fail(int ecode, String emsg){
				got.add(ecode+" "+emsg);
			}
		};
		new GroupsGet("groups.nothing").setCallback(callback).exec();
		// A cancelled request calls nothing.
		new GroupsGet("groups.get").setCallback(callback).exec().cancel();
		waitUi();
		stub.stop();
		new GroupsGet("groups.get").setCallback(callback).exec();
		waitUi();
		// groups.nothing gives API error 3, the cancelled call adds nothing, and the stopped
		// server gives -1.
		assertEquals(Arrays.asList("3 Unknown method", "-1 network error"), got);
	}

	@Test
	public void shortOrDisabledPullDoesNotRefresh(){
		RefreshableListView list=new RefreshableListView(RuntimeEnvironment.getApplication());
		final ArrayList<String> refreshes=new ArrayList<String>();
		list.setOnRefreshListener(new RefreshableListView.OnRefreshListener(){
			public void onRefresh(){
				refreshes.add("refresh");
			}
			public String getLastUpdatedTime(){
				return null;
			}
			public void onScrolled(float distance){}
		});
		// The last MOVE is dy, so the distance is half of scale(60), below the scale(60)
		// threshold.
		pull(list, Global.scale(60), true);
		list.setDraggingEnabled(false);
		// With dragging disabled even a long pull never starts.
		pull(list, Global.scale(300), true);
		assertEquals(0, refreshes.size());
	}
}
