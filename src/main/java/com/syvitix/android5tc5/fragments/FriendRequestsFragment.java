/*
 * Wraps a FriendRequestsView: sets its mode from the arguments, starts its load when created, and
 * forwards pause and resume to it.
 */
package com.syvitix.android5tc5.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitix.android5tc5.FriendRequestsView;

/**
 * The friend requests or, with the boolean arg "recommends", the recommendations alone.
 */
public class FriendRequestsFragment extends Fragment
{
	private FriendRequestsView view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=new FriendRequestsView(getActivity());
		// Without arguments the mode is off.
		view.setOnlyRecommends(getArguments()!=null && getArguments().getBoolean("recommends"));
		// The mode is set first, so the load asks for the right list.
		view.loadData();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		view.onResume();
	}
}
