/*
 * Adds nothing to RefreshableListView; its one constructor passes the context straight through.
 */
package com.syvitix.android5tc5.ui;

import android.content.Context;

// A RefreshableListView; no pinned header is used, so none is drawn.
public class PinnedHeaderListView extends RefreshableListView
{
	public PinnedHeaderListView(Context context){
		super(context);
	}
}
