/*
 * Shows the groups from Groups in a GroupsView and filters the list as the search text changes;
 * when the events arg is set, only type 1 is kept. It registers as the single Groups listener when
 * created and again on resume, since other screens take that slot.
 */
package com.syvitix.android5tc5.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.syvitix.android5tc5.GroupsView;
import com.syvitix.android5tc5.R;
import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.data.Groups;

import java.util.ArrayList;

/**
 * The user's groups or, with the boolean arg "events", the user's events, with a search field.
 */
public class GroupsFragment extends Fragment implements Groups.Listener
{
	private GroupsView view;
	private boolean events;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		events=getArguments()!=null && getArguments().getBoolean("events");
		// The view must exist before reload, because cached groups reach onGroupsUpdated during
		// the reload call itself.
		view=new GroupsView(getActivity());
		// Without this, onCreateOptionsMenu is not called.
		setHasOptionsMenu(true);
		Groups.listener=this;
		Groups.reload(false);
		return view;
	}

	@Override
	public void onGroupsUpdated(ArrayList<Group> groups) {
		// Filtering builds a new list; without events, every type is shown.
		if(events){
			ArrayList<Group> list=new ArrayList<Group>();
			for(Group g:groups){
				if(g.type==1)
					list.add(g);
			}
			groups=list;
		}
		view.setData(groups, events, true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SearchView search=new SearchView(getActivity());
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			public boolean onQueryTextChange(String query) {
				// Each change of text filters again; submit returns false, so the search view's
				// default handling runs.
				view.updateFilter(query);
				return true;
			}
		});
		menu.add(R.string.search).setActionView(search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Groups.listener=this;
		view.onResume();
	}
}
