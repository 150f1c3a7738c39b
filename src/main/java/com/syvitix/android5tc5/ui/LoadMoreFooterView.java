/*
 * A list footer with a 30 dp progress spinner, centred with 10 dp above and below; setVisible
 * shows or removes the spinner while the footer itself stays in the list.
 */
package com.syvitix.android5tc5.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syvitix.android5tc5.Global;

// A list footer with a small progress shown while more rows load.
public class LoadMoreFooterView extends FrameLayout
{
	private ProgressBar progress;

	public LoadMoreFooterView(Context context){
		super(context);
		progress=new ProgressBar(context);
		LayoutParams lp=new LayoutParams(Global.scale(30), Global.scale(30), Gravity.CENTER);
		lp.topMargin=lp.bottomMargin=Global.scale(10);
		addView(progress, lp);
	}

	public void setVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden spinner takes no space.
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
