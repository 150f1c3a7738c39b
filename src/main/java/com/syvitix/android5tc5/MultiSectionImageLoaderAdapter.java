/*
 * Describes a sectioned list to the image loader: its sections, items, optional headers, the image
 * URLs of each item, and a callback for finished images. resolveIndex maps a flat position back to
 * a section and item the same way MultiSectionAdapter does.
 */
package com.syvitix.android5tc5;

import android.graphics.Bitmap;

// Tells ListImageLoaderWrapper which images the rows of a sectioned list show.
public abstract class MultiSectionImageLoaderAdapter
{
	public abstract int getSectionCount();
	public abstract int getItemCount(int section);
	public abstract boolean isSectionHeaderVisible(int section);
	public abstract int getImageCountForItem(int section, int item);
	public abstract String getImageURL(int section, int item, int image);
	// item is the flat adapter position (list header views not counted)
	public abstract void imageLoaded(int item, int image, Bitmap bitmap);

	// {section, item}, item -1 for a header row; {-1, -1} out of range
	public int[] resolveIndex(int pos){
		// A visible header takes one position, then each item takes one. With headers shown and
		// sections of 2 and 3 items: pos 0 gives {0,-1}, 2 gives {0,1}, 3 gives {1,-1}, 4 gives
		// {1,0} and 7 gives {-1,-1}; a negative pos also gives {-1,-1}.
		for(int s=0;pos>=0 && s<getSectionCount();s++){
			if(isSectionHeaderVisible(s)){
				if(pos==0) return new int[]{s, -1};
				pos--;
			}
			int n=getItemCount(s);
			if(pos<n) return new int[]{s, pos};
			pos-=n;
		}
		return new int[]{-1, -1};
	}
}
