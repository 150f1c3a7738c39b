/*
 * A vertical, centred layout with a grey message and a button below it; callers set both texts by
 * resource id, can hide the button and can attach its click listener.
 */
package com.syvitix.android5tc5.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitix.android5tc5.Global;

// The centred text and button shown by an empty list.
public class EmptyView extends LinearLayout
{
	private TextView text;
	private Button button;

	/**
	 * The same as calling the constructor.
	 */
	public static EmptyView create(Context context){
		return new EmptyView(context);
	}
	public EmptyView(Context context){
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 20 dp of padding on every side and a 10 dp gap above the button, scaled to pixels.
		int pad=Global.scale(20);
		setPadding(pad, pad, pad, pad);
		text=new TextView(context);
		text.setTextColor(0xff777777);
		text.setTextSize(16);
		text.setGravity(Gravity.CENTER);
		addView(text);
		button=new Button(context);
		LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin=Global.scale(10);
		addView(button, lp);
	}

	public void setText(int resId){
		text.setText(resId);
	}
	public void setButtonText(int resId){
		button.setText(resId);
	}
	public void setButtonVisible(boolean visible){
		// GONE rather than INVISIBLE, so a hidden button takes no space and the text stays
		// centred.
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	public void setOnBtnClickListener(View.OnClickListener l){
		button.setOnClickListener(l);
	}
}
