/*
 * Image in an attachment view that a caller sets and clears by URL.
 */
package com.syvitix.android5tc5;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageAttachment
{
	public String getImageURL();
	public void setImage(View root, Bitmap bmp, boolean isAnim);
	public void clearImage(View root);
}
