/*
 * Turns a downward drag that begins with the list at its top into pull-to-refresh, shown by
 * resizing a header TextView. onTouchEvent drives it: a MOVE past the touch slop from downY starts
 * pulling, later MOVEs size the header to half the drag, and UP or CANCEL either calls onRefresh
 * and holds the header at the threshold height or collapses it. While refreshing no new pull
 * starts, until refreshDone; with no listener set no pull ever starts.
 */
package com.syvitix.android5tc5.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitix.android5tc5.Global;
import com.syvitix.android5tc5.R;

// A ListView with a pull-to-refresh header row (height 0 while hidden).
public class RefreshableListView extends ListView
{
	public interface OnRefreshListener{
		void onRefresh();
		String getLastUpdatedTime();
		void onScrolled(float distance);
	}

	private OnRefreshListener listener;
	private TextView header;
	/**
	 * refreshing is set only by a release past the threshold and cleared only by refreshDone.
	 */
	private boolean refreshing=false, draggingEnabled=true, pulling=false;
	private float downY, distance;

	public RefreshableListView(Context context){
		super(context);
		header=new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xff777777);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l){
		listener=l;
	}
	public boolean isRefreshing(){
		return refreshing;
	}
	public void refreshDone(){
		refreshing=false;
		setHeaderHeight(0);
	}
	public void setDraggingEnabled(boolean enabled){
		draggingEnabled=enabled;
	}

	private void setHeaderHeight(int h){
		ViewGroup.LayoutParams lp=header.getLayoutParams();
		lp.height=h;
		// the list measures a 0-height row unbounded, so the text view is capped too
		header.setHeight(h);
		header.setLayoutParams(lp);
	}
	private boolean isAtTop(){
		// An empty list counts as at the top; otherwise row 0 must be shown and not scrolled up
		// under the top padding.
		return getChildCount()==0 || (getFirstVisiblePosition()==0 && getChildAt(0).getTop()>=getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		// a touch that starts on a row's button reaches onTouchEvent without its ACTION_DOWN
		if(ev.getAction()==MotionEvent.ACTION_DOWN) downY=ev.getY();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		int action=ev.getAction() & MotionEvent.ACTION_MASK;
		int threshold=Global.scale(60);
		if(action==MotionEvent.ACTION_DOWN){
			downY=ev.getY();
		}else if(action==MotionEvent.ACTION_MOVE && listener!=null && draggingEnabled && !refreshing
				&& (pulling || (ev.getY()-downY>ViewConfiguration.get(getContext()).getScaledTouchSlop() && isAtTop()))){
			// The first qualifying MOVE starts the pull; after that pulling alone keeps it going,
			// even if the finger moves back up.
			if(!pulling){
				// the list forgets the touch, so no row stays pressed or gets clicked
				MotionEvent cancel=MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				pulling=true;
			}
			// Half the finger travel, floored at 0: a drag from y 10 to 310 gives a distance of
			// 150.
			distance=Math.max(0, (ev.getY()-downY)/2);
			setHeaderHeight((int) distance);
			String text=getContext().getString(distance>=threshold ? R.string.ptr_release : R.string.ptr_pull);
			String time=listener.getLastUpdatedTime();
			header.setText(time==null ? text : text+"\n"+time);
			listener.onScrolled(distance);
			return true;
		}else if(pulling && (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL)){
			pulling=false;
			// distance is the value from the last MOVE; the position of the UP itself is not used.
			if(distance>=threshold){
				refreshing=true;
				setHeaderHeight(threshold);
				header.setText(R.string.ptr_updating);
				listener.onRefresh();
			}else{
				setHeaderHeight(0);
			}
			listener.onScrolled(0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
