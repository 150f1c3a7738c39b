/*
 * Builds the screen in code: a placeholder picture, chosen by the sign of the id, above an empty
 * name. ProfileGet then fills in the name on the UI thread, while a separate thread downloads the
 * photo and posts it to the image view.
 */
package com.syvitix.android5tc5.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitix.android5tc5.Global;
import com.syvitix.android5tc5.R;
import com.syvitix.android5tc5.api.ProfileGet;
import com.syvitix.android5tc5.api.UserProfile;

import java.net.URL;

/**
 * The name and photo of the user whose id the arg "id" gives, or of the group when it is negative.
 */
public class ProfileFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are required; an absent id reads as 0, which is requested as a user.
		int id=getArguments().getInt("id");
		LinearLayout layout=new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(0xffffffff);
		layout.setPadding(0, Global.scale(20), 0, 0);
		final ImageView photo=new ImageView(getActivity());
		photo.setImageResource(id<0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
		// A picture of 100 by 100 dp under 20 dp of top padding, converted to pixels with
		// Global.scale.
		layout.addView(photo, new LinearLayout.LayoutParams(Global.scale(100), Global.scale(100)));
		final TextView name=new TextView(getActivity());
		name.setTextSize(20);
		name.setTextColor(0xff000000);
		layout.addView(name);
		new ProfileGet(id).setCallback(new ProfileGet.Callback(){
			public void success(final UserProfile profile){
				name.setText(profile.fullName);
				// The download blocks, so it runs on its own thread, and photo.post puts the
				// bitmap back on the UI thread.
				new Thread(new Runnable(){
					public void run(){
						try{
							// Any failure, including a null photo URL, is swallowed and leaves the
							// placeholder in place.
							final Bitmap bmp=BitmapFactory.decodeStream(new URL(profile.photo).openStream());
							photo.post(new Runnable(){
								public void run(){
									photo.setImageBitmap(bmp);
								}
							});
						}catch(Exception x){}
					}
				}).start();
			}
			public void fail(int ecode, String emsg){
				// -1 means APIRequest got no readable answer; any server error code shows the
				// general error text.
				name.setText(ecode==-1 ? R.string.err_text : R.string.error);
			}
		}).exec();
		return layout;
	}
}
