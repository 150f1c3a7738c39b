/*
 * Shows suggested groups in a GroupsView. Each call to onGroupsUpdated ignores the list passed in
 * and fetches groups.getSuggestions anew, so the same method serves for the first load and as the
 * reaction to each reload of the user's groups.
 */
package com.syvitix.android5tc5.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvitix.android5tc5.GroupsView;
import com.syvitix.android5tc5.R;
import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.api.GroupsGet;
import com.syvitix.android5tc5.data.Groups;

import java.util.ArrayList;

/**
 * The groups that the API suggests to join. A pull to refresh reloads the user's groups, and the
 * suggestions with them.
 */
public class SuggestionsRecommendationsFragment extends Fragment implements Groups.Listener
{
	private GroupsView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=new GroupsView(getActivity());
		// null is passed because the argument is not read.
		onGroupsUpdated(null);
		return view;
	}

	@Override
	public void onGroupsUpdated(ArrayList<Group> groups) {
		new GroupsGet("groups.getSuggestions").setCallback(new GroupsGet.Callback(){
			public void success(ArrayList<Group> suggested){
				view.setData(suggested, false, false);
			}
			public void fail(int ecode, String emsg){
				// -1 means no readable answer; server error codes show the general error text.
				Toast.makeText(getActivity(), ecode==-1 ? R.string.err_text : R.string.error, Toast.LENGTH_SHORT).show();
			}
		}).exec();
	}

	@Override
	public void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment becomes the Groups listener only on resume, taking the slot from any other
		// screen.
		Groups.listener=this;
		view.onResume();
	}
}
