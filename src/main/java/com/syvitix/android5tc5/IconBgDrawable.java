/*
 * Wraps a drawable and draws it at the left edge, vertically centred in its own bounds. It reports
 * a left padding of the icon width plus 5 scaled pixels so content sits to the right. State,
 * opacity, size and configuration changes are passed through to the wrapped drawable, and alpha
 * and color filter are ignored.
 */
package com.syvitix.android5tc5;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconBgDrawable extends Drawable
{
	private Drawable drawable;
	public IconBgDrawable(Drawable d){
		drawable=d;
	}
	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		int bw=drawable.getIntrinsicWidth();
		int bh=drawable.getIntrinsicHeight();
		int rh=bounds.height();
		// Centres the icon vertically; unlike the int version, it does not grow short bounds.
		Rect r=new Rect(bounds.left, bounds.top+rh/2-bh/2, bounds.left+bw, bounds.top+rh/2+bh/2);
		Log.d("vk", "bounds "+r);
		drawable.setBounds(r);
	}
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		int bw=drawable.getIntrinsicWidth();
		int bh=drawable.getIntrinsicHeight();
		// Bounds shorter than the icon grow to its height, so a 20 px tall area with a 30 px icon
		// becomes 30 px. With a 40 px area and a 24 px icon, the icon spans top+8 to top+32.
		if(bottom-top<bh)
			bottom=top+bh;
		int rh=bottom-top;
		super.setBounds(left, top, right, bottom);
		drawable.setBounds(left, top+rh/2-bh/2, left+bw, top+rh/2+bh/2);
		drawable.invalidateSelf();
	}
	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	@Override
	public boolean getPadding(Rect padding) {
		padding.left=drawable.getIntrinsicWidth()+Global.scale(5);
		padding.bottom=0;
		padding.right=0;
		padding.top=0;
		return true;
	}

	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}
	@Override
	public boolean isStateful() {
		return true;
	}
	@Override
	public boolean setState(int[] stateSet) {
		return drawable.setState(stateSet);
	}
	@Override
	public int getChangingConfigurations() {
		return drawable.getChangingConfigurations();
	}
	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}
	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}
}
