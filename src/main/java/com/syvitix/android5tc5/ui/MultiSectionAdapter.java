/*
 * Flattens sections into list positions: each section takes one row for its header when that is
 * visible, then one row per item. Subclasses supply counts, titles and item views by section and
 * item. The BaseAdapter methods resolve a position with resolveIndex and route to them, while
 * header rows are built here as styled TextViews.
 */
package com.syvitix.android5tc5.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitix.android5tc5.Global;
import com.syvitix.android5tc5.R;

// A list adapter over sections, each an optional header row followed by its items.
public abstract class MultiSectionAdapter extends BaseAdapter
{
	public abstract int getSectionCount();
	public abstract int getItemCount(int section);
	public abstract View getView(int section, int position, View convertView);
	public abstract String getSectionTitle(int section);
	public abstract boolean isSectionHeaderVisible(int section);
	public abstract long getItemId(int section, int position);

	/**
	 * Item types share the range 0 to getViewTypeCount()-1 with headers, which take 1, so any
	 * other item type must be 0 or from 2 up.
	 */
	public int getItemViewType(int section, int position){
		return 0;
	}
	public int getExtraViewTypeCount(){
		return 0;
	}
	public void setHeaderStyle(TextView tv){
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(0xff333333);
		tv.setBackgroundColor(0xffeeeeee);
		tv.setPadding(Global.scale(10), Global.scale(4), Global.scale(10), Global.scale(4));
	}

	// {section, item}, item -1 for a header row; {-1, -1} out of range
	public int[] resolveIndex(int pos){
		// E.g. with headers shown and sections of 2 and 3 items, getCount is 3+4=7, position 3 is
		// {1,-1} (the second header), and position 6 is {1,2}.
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
	public int getSectionForPosition(int position){
		return resolveIndex(position)[0];
	}

	@Override
	public int getCount(){
		int count=0;
		for(int s=0;s<getSectionCount();s++)
			count+=getItemCount(s)+(isSectionHeaderVisible(s) ? 1 : 0);
		return count;
	}
	@Override
	public Object getItem(int position){
		return null;
	}
	@Override
	public long getItemId(int position){
		// Header rows get id 0.
		int[] i=resolveIndex(position);
		return i[1]<0 ? 0 : getItemId(i[0], i[1]);
	}
	@Override
	public int getItemViewType(int position){
		int[] i=resolveIndex(position);
		return i[1]<0 ? 1 : getItemViewType(i[0], i[1]);
	}
	@Override
	public int getViewTypeCount(){
		return 2+getExtraViewTypeCount();
	}
	@Override
	public boolean areAllItemsEnabled(){
		// Header rows are disabled, so they can't be clicked or selected.
		return false;
	}
	@Override
	public boolean isEnabled(int position){
		return resolveIndex(position)[1]>=0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		int[] i=resolveIndex(position);
		// Boxed so that equals can compare it with the stored tag object.
		Integer type=getItemViewType(position);
		// The views change their data before the posted notifyDataSetChanged, so a layout in
		// between can hand on a view of another type: it is not reused then.
		if(convertView!=null && !type.equals(convertView.getTag(R.id.section_view_type)))
			convertView=null;
		View v;
		if(i[1]>=0){
			v=getView(i[0], i[1], convertView);
		}else{
			// Only a header-type view can reach this line, since a view of another type was
			// dropped above.
			TextView tv=(TextView) convertView;
			if(tv==null){
				tv=new TextView(parent.getContext());
				setHeaderStyle(tv);
			}
			tv.setText(getSectionTitle(i[0]));
			v=tv;
		}
		// The tag records the type, which the check above reads when this view comes back for
		// reuse.
		v.setTag(R.id.section_view_type, type);
		return v;
	}
}
