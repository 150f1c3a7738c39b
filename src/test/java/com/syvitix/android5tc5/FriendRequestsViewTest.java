/*
 * Opens FriendRequestsFragment through StubTest.start and checks the rows shown and the server's
 * request and friend lists afterwards, including page loads that overlap with pulls and buttons
 * pressed with the server down. Helpers reach the ListView at a fixed place in the fragment's view
 * tree and unwrap the MultiSectionAdapter from the HeaderViewListAdapter that the pull header
 * brings; section 0 holds recommendations, section 1 requests. Rows are found by their Integer uid
 * tag, so only laid-out rows can be found or clicked.
 */
package com.syvitix.android5tc5;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.syvitix.android5tc5.data.Friends;
import com.syvitix.android5tc5.ui.MultiSectionAdapter;
import com.syvitix.android5tc5.ui.RefreshableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * h2000dp replaces the 1000dp height set on StubTest, so more rows are laid out as list children.
 */
@Config(qualifiers="h2000dp")
public class FriendRequestsViewTest extends StubTest
{
	private static ListView list(View view){
		// Assumes the list is the first child of the fragment view's first child; a layout change
		// there breaks every helper.
		return (ListView) ((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(0);
	}

	private static MultiSectionAdapter adapter(View view){
		return (MultiSectionAdapter) ((HeaderViewListAdapter) list(view).getAdapter()).getWrappedAdapter();
	}

	/** The shown row of this uid. */
	private static View row(View view, int uid){
		ListView list=list(view);
		for(int i=0;i<list.getChildCount();i++){
			// Integer.valueOf(uid).equals copes with a null tag; a row scrolled off screen is no
			// child, so the loop ends with null.
			if(Integer.valueOf(uid).equals(list.getChildAt(i).getTag()))
				return list.getChildAt(i);
		}
		return null;
	}

	private static void click(View view, View row){
		ListView list=list(view);
		int pos=list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** Scrolls the list at once, so no answer comes in between. */
	private static void scrollTo(ListView list, int pos){
		list.setSelection(pos);
		// Measuring and laying out here applies the new selection now instead of on a later looper
		// pass, which would also let pending answers arrive.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private void addRequests(int from, int n) throws Exception{
		for(int i=0;i<n;i++){
			stub.addUser(from+i, "User "+i, null);
			// Each added user sends a request to user 1, the signed-in user as the from 1 to 12
			// entry in acceptAndDeclineReachServerOrCache shows; names restart at User 0 on each
			// call.
			stub.requests.add(new JSONObject().put("from", from+i).put("to", 1));
		}
	}

	private String string(int res){
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void showsRecommendationsThenRequests() throws Exception{
		View view=start("FriendRequestsFragment", null);
		assertEquals(Arrays.asList("Victor Novikov", "Irina Fedorova", "Boris Kozlov", "Nikolai Orlov", "Tatiana Belova", "Pavel Egorov"),
				texts(view, R.id.friend_req_name));
		assertEquals(Arrays.asList(string(R.string.friends_recommend), string(R.string.friend_requests)),
				Arrays.asList(adapter(view).getSectionTitle(0), adapter(view).getSectionTitle(1)));
		assertEquals(Arrays.asList(string(R.string.show_all)), texts(view, R.id.text));
		// texts keeps only shown views, so five counts for six names means one row shows no count;
		// the singular form is used for 1.
		assertEquals(Arrays.asList("7 mutual friends", "2 mutual friends", "2 mutual friends", "2 mutual friends", "1 mutual friend"),
				texts(view, R.id.friend_req_nmutual));
		assertEquals(Arrays.asList("Hi! We met at the Java Club meetup."), texts(view, R.id.friend_req_message));
	}

	@Test
	public void nextPageSkipsRepeatedUids() throws Exception{
		addRequests(100, 20);
		View view=start("FriendRequestsFragment", null);
		assertEquals(20, adapter(view).getItemCount(1));
		// A new request moves the server's list by one, so the next page repeats one uid.
		stub.requests.add(0, new JSONObject().put("from", 16).put("to", 1));
		list(view).setSelection(list(view).getCount()-2);
		waitUi();
		HashSet<Long> uids=new HashSet<Long>();
		for(int i=0;i<adapter(view).getItemCount(1);i++)
			uids.add(adapter(view).getItemId(1, i));
		// 24 incoming requests now exist, so the page at offset 20 brings 4 rows, one already
		// shown: 20 + 4 - 1 = 23 distinct uids in 23 rows.
		assertEquals(23, uids.size());
		assertEquals(23, adapter(view).getItemCount(1));
		assertEquals(4, adapter(view).getItemCount(0));
	}

	@Test
	public void pageAndPullWaitForTheLoadInFlight() throws Exception{
		addRequests(100, 40);
		View view=start("FriendRequestsFragment", null);
		ListView list=list(view);
		// A pull while the next page loads keeps that page's place.
		scrollTo(list, list.getCount()-2);
		scrollTo(list, 0);
		pull(list, 300, true);
		waitUi();
		// After both loads answer, section 1 holds two pages, 40 rows, and still starts with uid
		// 9.
		assertEquals(Arrays.asList(40, 9L), Arrays.asList(adapter(view).getItemCount(1), adapter(view).getItemId(1, 0)));
		// Reaching the end while a pull reloads asks for no second first page.
		pull(list, 300, true);
		scrollTo(list, list.getCount()-2);
		waitUi();
		assertEquals(4, adapter(view).getItemCount(0));
	}

	@Test
	public void acceptAndDeclineReachServerOrCache() throws Exception{
		View view=start("FriendRequestsFragment", null);
		row(view, 9).findViewById(R.id.friend_req_btn_add).performClick();
		row(view, 10).findViewById(R.id.friend_req_btn_decline).performClick();
		row(view, 12).findViewById(R.id.friend_req_btn_add).performClick();
		waitUi();
		// Read in layout order: 12 had no request to accept, so its add sends one, the from 1 to
		// 12 entry checked below, and shows sent above 9 accepted and 10 declined.
		assertEquals(Arrays.asList(string(R.string.friend_req_sent), string(R.string.friend_req_accepted), string(R.string.friend_req_declined)),
				texts(view, R.id.friend_req_result_text));
		assertEquals(1, LongPollService.numFriendRequests);
		assertEquals(9, Friends.friends.get(Friends.friends.size()-1).uid);
		assertEquals("[{\"from\":11,\"to\":1}, {\"from\":1,\"to\":12}]", stub.requests.toString());
		assertTrue(Arrays.equals(new int[]{1, 9}, stub.friends.get(stub.friends.size()-1)));

		// With the server stopped the decline cannot be sent and is expected as the last row of
		// the api_requests table in cache.db.
		stub.stop();
		row(view, 11).findViewById(R.id.friend_req_btn_decline).performClick();
		waitUi();
		Cursor c=App.context.openOrCreateDatabase("cache.db", 0, null).rawQuery("SELECT method, args FROM api_requests", null);
		assertTrue(c.moveToLast());
		assertEquals(Arrays.asList("friends.delete", "{\"user_id\":\"11\"}"), Arrays.asList(c.getString(0), c.getString(1)));
	}

	@Test
	public void markAllViewedDeclinesPending() throws Exception{
		addRequests(100, 10);
		View view=start("FriendRequestsFragment", null);
		ListView list=list(view);
		// Reaching the end finds no more pages, which shows the button.
		list.setSelection(list.getCount()-2);
		waitUi();
		View button=((ViewGroup) list.getChildAt(list.getChildCount()-1)).getChildAt(1);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitUi();
		// The HashSet collapses the shown result texts, so every row must read declined.
		assertEquals(Arrays.asList(string(R.string.friend_req_declined)), new ArrayList<String>(new HashSet<String>(texts(view, R.id.friend_req_result_text))));
		assertEquals("[]", stub.requests.toString());
	}

	@Test
	public void tapsOpenProfileOrAllRecommendations() throws Exception{
		View view=start("FriendRequestsFragment", null);
		click(view, row(view, 9));
		Intent intent=shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Arrays.asList("ProfileFragment", 9), Arrays.asList(intent.getStringExtra("class"), (Object) intent.getBundleExtra("args").getInt("id")));
		click(view, (View) view.findViewById(R.id.text).getParent());
		intent=shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(intent.getBundleExtra("args").getBoolean("recommends"));
		View only=start(intent.getStringExtra("class"), intent.getBundleExtra("args"));
		assertEquals(Arrays.asList("Victor Novikov", "Irina Fedorova", "Boris Kozlov", "Svetlana Pavlova"), texts(only, R.id.friend_req_name));
	}

	@Test
	public void pullReloadsFromFirstPage() throws Exception{
		View view=start("FriendRequestsFragment", null);
		stub.requests.add(0, new JSONObject().put("from", 16).put("to", 1));
		ListView list=list(view);
		pull(list, 300, false);
		// The header's text is the first non-empty text in the list and must end with the updated
		// label and the relative form of the current time.
		assertTrue(texts(list, 0).get(0).endsWith(string(R.string.updated)+" "+Global.langDateRelativeNoDiff((int) (System.currentTimeMillis()/1000L), RuntimeEnvironment.getApplication().getResources())));
		long t=SystemClock.uptimeMillis();
		// The release is sent by hand at y 310, where pull(list, 300, false) left the finger.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 310, 0));
		waitUi();
		// Index 3 is the first request row after the three recommendation names; the request from
		// 16 put first on the server now leads.
		assertEquals("Grigory Zaitsev", texts(view, R.id.friend_req_name).get(3));
		assertFalse(((RefreshableListView) list).isRefreshing());
	}
}
