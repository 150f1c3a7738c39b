/*
 * Hosts one fragment, chosen by the simple class name in the "class" extra (GroupsFragment when
 * the extra is absent) and built with the "args" bundle as its arguments.
 */
package com.syvitix.android5tc5;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the fragment it held, so adding one here
		// would stack a second copy.
		if(savedInstanceState!=null) return;
		String name=getIntent().getStringExtra("class");
		if(name==null) name="GroupsFragment";
		// The name is resolved within the fragments package; a name that matches no fragment there
		// fails here.
		Fragment f=Fragment.instantiate(this, "com.syvitix.android5tc5.fragments."+name, getIntent().getBundleExtra("args"));
		getFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
	}
}
