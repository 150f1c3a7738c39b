/*
 * Opens the groups screen through StubTest.start and checks subtitles and photos, events split
 * into two sections, a search that shows local matches above server pages, taps that go to a
 * listener or a profile, the empty state, pull-to-refresh and photo loading held while paused. The
 * ListView is child 0 of GroupsView, and its MultiSectionAdapter sits inside the
 * HeaderViewListAdapter that the pull header brings.
 */
package com.syvitix.android5tc5;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.data.Groups;
import com.syvitix.android5tc5.ui.RefreshableListView;
import com.syvitix.android5tc5.ui.MultiSectionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsViewTest extends StubTest
{
	private static MultiSectionAdapter adapter(ListView list){
		return (MultiSectionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The width of the photo in the row at this adapter position: the stub's are 50 pixels wide, the placeholder 16. */
	private static int photoWidth(View view, int position){
		ListView list=(ListView) ((GroupsView) view).getChildAt(0);
		// Adds the header rows and subtracts the first visible position to reach the child index:
		// position 0 with one header at the top is child 1; a row not laid out gives null.
		View row=list.getChildAt(position+list.getHeaderViewsCount()-list.getFirstVisiblePosition());
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.flist_item_photo)).getDrawable()).getBitmap().getWidth();
	}

	private String string(int res){
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void myGroupsShowSubtitlesAndPhotos() throws Exception{
		View view=start("GroupsFragment", null);
		assertEquals(Arrays.asList("Open group", "Closed group", "Private group", "Public page",
				Global.langDate(null, 1893456000), Global.langDate(null, 1600000000)), texts(view, R.id.flist_item_subtext));
		assertEquals(50, photoWidth(view, 0));
	}

	@Test
	public void eventsSplitIntoUpcomingAndPast() throws Exception{
		Bundle args=new Bundle();
		args.putBoolean("events", true);
		View view=start("GroupsFragment", args);
		// With id 0 texts also collects the section titles, so the order shows which section each
		// event landed in.
		assertEquals(Arrays.asList(string(R.string.groups_upcoming_events), "Java Conference 2030", Global.langDate(null, 1893456000),
				string(R.string.groups_past_events), "Summer Chess Tournament", Global.langDate(null, 1600000000)), texts(view, 0));
	}

	@Test
	public void searchShowsLocalThenGlobalPages() throws Exception{
		for(int i=0;i<110;i++)
			stub.addGroup(100+i, "Club "+i, 0, 0, 0, 2);
		GroupsView view=(GroupsView) start("GroupsFragment", null);
		ListView list=(ListView) view.getChildAt(0);
		SearchView search=(SearchView) shadowOf(controller.get()).getOptionsMenu().getItem(0).getActionView();
		search.setQuery("CLUB", false);
		waitUi();
		// Local matches from the user's groups, then the first 50 of the 100 that the first request asks for.
		assertEquals(Arrays.asList(1, 50), Arrays.asList(adapter(list).getItemCount(0), adapter(list).getItemCount(1)));
		assertEquals("Java Club", texts(view, R.id.flist_item_text).get(0));
		// Reaching the end shows the 50 held back and asks for the next page.
		list.setSelection(list.getCount()-2);
		waitUi();
		assertEquals(100, adapter(list).getItemCount(1));
		list.setSelection(list.getCount()-2);
		waitUi();
		// The second request, at offset 100, returns the last 13 of 113 matches: the 110 added and
		// three seeded names containing club.
		assertEquals(113, adapter(list).getItemCount(1));

		search.setQuery("", false);
		waitUi();
		// An empty query brings back the user's six groups.
		assertEquals(6, adapter(list).getItemCount(0));

		// A first page of 50 or fewer shows at once.
		search.setQuery("chess", false);
		waitUi();
		assertEquals(Arrays.asList(2, 2), Arrays.asList(adapter(list).getItemCount(0), adapter(list).getItemCount(1)));

		stub.stop();
		search.setQuery("book", false);
		waitUi();
		// With the server stopped the search fails and err_text shows as a toast.
		assertEquals(string(R.string.err_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapGivesGroupToListenerOrOpensProfile() throws Exception{
		GroupsView view=(GroupsView) start("GroupsFragment", null);
		ListView list=(ListView) view.getChildAt(0);
		// Position 2 counts the pull header, so this is the second group; a group opens as a
		// profile with its id negated.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent intent=shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("ProfileFragment", intent.getStringExtra("class"));
		assertEquals(-2, intent.getBundleExtra("args").getInt("id"));

		final ArrayList<Group> selected=new ArrayList<Group>();
		view.setSelectionListener(new GroupsView.SelectionListener(){
			public void onItemSelected(Group grp){
				selected.add(grp);
			}
		});
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("Java Club", selected.get(0).name);
		// With a listener set the tap reaches only it and no activity starts.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void emptyListOffersToFindGroups() throws Exception{
		for(JSONObject g:stub.groups)
			g.put("members", new JSONArray());
		// Groups keeps its groups in static state, so it is reloaded before the screen opens in
		// order to see the emptied member lists.
		Groups.reload(true);
		waitUi();
		View view=start("GroupsFragment", null);
		assertEquals(Arrays.asList(string(R.string.no_groups_me), string(R.string.empty_find_groups)), texts(view, 0));
		((ViewGroup) ((ViewGroup) view).getChildAt(1)).getChildAt(1).performClick();
		assertEquals("SuggestionsRecommendationsFragment", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("class"));
	}

	@Test
	public void pullReloadsFromServer() throws Exception{
		GroupsView view=(GroupsView) start("GroupsFragment", null);
		ListView list=(ListView) view.getChildAt(0);
		stub.addGroup(50, "Go Meetup", 0, 0, 0, 1);
		pull(list, 300, true);
		waitUi();
		// Index 6: the added group comes after the six shown before the pull.
		assertEquals("Go Meetup", texts(view, R.id.flist_item_text).get(6));
		assertFalse(((RefreshableListView) list).isRefreshing());
	}

	@Test
	public void pauseStopsImageLoading() throws Exception{
		View view=start("GroupsFragment", null);
		controller.pause();
		// Id 0 sorts first in the server's id order, so the new group is row 0.
		stub.addGroup(0, "Art Lovers", 0, 0, 0, 1);
		Groups.reload(true);
		waitUi();
		// Paused, the reload lists the group but its photo stays the placeholder; resume lets the
		// load run.
		assertEquals(16, photoWidth(view, 0));
		controller.resume();
		waitUi();
		assertEquals(50, photoWidth(view, 0));
	}
}
