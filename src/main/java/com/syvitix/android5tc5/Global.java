/*
 * Static helpers that turn dp into pixels, and unix times or counts into display text.
 */
package com.syvitix.android5tc5;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Global
{
	/**
	 * Converts dp to pixels by the display density.
	 */
	public static int scale(float dp){
		// Uses the system display metrics, so no Context is needed; at density 1.5, 10 dp gives 15
		// px, and 3 dp gives 4.5, rounded to 5.
		return Math.round(dp*Resources.getSystem().getDisplayMetrics().density);
	}
	public static int scale(int dp){
		return scale((float)dp);
	}

	/**
	 * The date and time of a unix time in seconds.
	 */
	public static String langDate(Resources res, int time){
		// The seconds are widened to long before being multiplied by 1000, so times past 2147483
		// seconds don't overflow int.
		return new SimpleDateFormat("d MMM yyyy, HH:mm").format(new Date(time*1000L));
	}

	/**
	 * "today at HH:mm" or "yesterday at HH:mm", else the date and time.
	 */
	public static String langDateRelativeNoDiff(int time, Resources res){
		// today is local midnight of the current day in unix seconds. Any time from then on,
		// including a future one, reads as today; a time in the 86400 seconds before it reads as
		// yesterday, e.g. today-3600 gives yesterday at 23:00.
		Calendar day=Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		long today=day.getTimeInMillis()/1000L;
		String hm=new SimpleDateFormat("HH:mm").format(new Date(time*1000L));
		if(time>=today)
			return res.getString(R.string.today_at, hm);
		if(time>=today-86400)
			return res.getString(R.string.yesterday_at, hm);
		return langDate(res, time);
	}

	/**
	 * The form of the array for n (item 0 for one, item 1 otherwise) with n put in.
	 */
	public static String langPlural(int arrayRes, int n, Resources res){
		String[] forms=res.getStringArray(arrayRes);
		// n=1 picks forms[0], while 0, 2, 21 and negative counts all pick forms[1]; the chosen
		// form is a format string that receives n.
		return String.format(forms[n==1 ? 0 : 1], n);
	}
}
