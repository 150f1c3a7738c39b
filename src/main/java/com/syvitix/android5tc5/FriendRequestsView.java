/*
 * Shows incoming friend requests, recommended people and suggested people as three sections of one
 * pull-to-refresh list, fetched from the server 20 requests at a time. loadData starts a
 * FriendsGetRequests call, and its callback merges the page on the UI thread, dropping users
 * already listed, then calls updateList to refresh the adapter and the image loader. The inner
 * list adapter maps sections 0, 1 and 2 to recommends, reqs and suggestions. A second adapter
 * gives the image loader each row's profile photo plus up to five mutual-friend photos. Accept and
 * decline buttons change a row's state before their API calls return, and failed calls are stored
 * with Cache.putApiRequest.
 */
package com.syvitix.android5tc5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.syvitix.android5tc5.api.FriendRequest;
import com.syvitix.android5tc5.api.FriendsAdd;
import com.syvitix.android5tc5.api.FriendsDelete;
import com.syvitix.android5tc5.api.FriendsDeleteAllRequests;
import com.syvitix.android5tc5.api.FriendsGetRequests;
import com.syvitix.android5tc5.cache.Cache;
import com.syvitix.android5tc5.data.Friends;
import com.syvitix.android5tc5.ui.ListImageLoaderWrapper;
import com.syvitix.android5tc5.ui.MultiSectionAdapter;
import com.syvitix.android5tc5.ui.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * View that contains the friend request list.
 */
public class FriendRequestsView extends FrameLayout implements View.OnClickListener, RefreshableListView.OnRefreshListener {

	/**
	 * Incoming requests in the order the server returned them, kept unique by profile uid; its
	 * size is the offset of the next page.
	 */
	private ArrayList<FriendRequest> reqs = new ArrayList<FriendRequest>();
	private Vector<View> visibleViews = new Vector<View>();
	private Vector<Integer> visibleIDs = new Vector<Integer>();
	/** true if currently loading data from server */
	private boolean dataLoading = false;
	/** true if more requests can be loaded */
	private boolean moreAvailable = false;
	/** true if currently is doing a background data update (after swipe down) */
	private boolean refreshing = false;
	/** time of the last update shown in the refresh header, in seconds */
	private int lastUpdate = (int)(System.currentTimeMillis()/1000L);
	/** currently executed API request */
	private APIRequest currentReq;
	
	/** big progress that is shown inside the view while loading first 20 friend requests */
	private ProgressBar bigProgress;
	/**
	 * Empty-list label; its tag also records the fade state used by onScrolled (null means shown,
	 * 0 means faded out).
	 */
	private TextView noReqsView;
	/** list containing requests */
	RefreshableListView list;
	/**
	 * Holds two children in this order: index 0 is the small progress shown while more pages
	 * exist, index 1 is the mark-all-viewed button; loadData reaches the progress by index, so the
	 * addView order in init must stay.
	 */
	private FrameLayout footerView;
	/**
	 * Parent of the list and the empty label; it stays GONE until the first successful load.
	 */
	private FrameLayout wrap;
	private View markAllViewedBtn;
	private FriendRequestsAdapter adapter;
	private ListImageLoaderWrapper imgLoader;
	
	/** list of recommended friends */
	ArrayList<FriendRequest> recommends = new ArrayList<FriendRequest>();
	/** list of suggested friends */
	ArrayList<FriendRequest> suggestions = new ArrayList<FriendRequest>();
	
	/**
	 * True when the server reports more than 3 recommendations outside only-recommends mode; it
	 * adds one "show all" row at the end of section 0.
	 */
	private boolean showMoreRecommends = false;
	/**
	 * Passed to FriendsGetRequests on each load, so it must be set before the first loadData call.
	 */
	private boolean onlyRecommends = false;
	
	public FriendRequestsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public FriendRequestsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FriendRequestsView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Builds the whole child hierarchy in code: the footer, the list inside wrap, the empty label,
	 * and the centred big progress that is the only visible child until data arrives.
	 */
	private void init(){
		setBackgroundColor(0xffe5e5e5);
		footerView=new FrameLayout(getContext());
		ProgressBar pb=new ProgressBar(getContext());
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Global.scale(30), Global.scale(30));
		lp.gravity=Gravity.CENTER;
		lp.topMargin=lp.bottomMargin=Global.scale(10);
		pb.setLayoutParams(lp);
		footerView.addView(pb);
		// Hidden until the first page arrives; loadData then makes it VISIBLE or INVISIBLE.
		footerView.setVisibility(View.GONE);
		View btn=View.inflate(getContext(), R.layout.friend_req_show_all, null);
		((TextView)btn.findViewById(R.id.text)).setText(R.string.friend_reqs_mark_viewed);
		btn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerView.addView(btn);
		// INVISIBLE keeps the button's height in the footer; loadData later sets it to GONE or
		// VISIBLE.
		btn.setVisibility(View.INVISIBLE);
		markAllViewedBtn=btn;
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				markAllAsViewed();
			}
		});

		list=new RefreshableListView(getContext());
		// The footer is added before setAdapter, the order older ListView versions require for
		// footers.
		list.addFooterView(footerView);
		list.setAdapter(adapter=new FriendRequestsAdapter());
		list.setDivider(null);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			list.setBackgroundColor(0xffe5e5e5);
		// Matching the cache colour hint to the view background keeps the list's scroll cache from
		// drawing a different colour while scrolling.
		list.setCacheColorHint(0xffe5e5e5);
		list.setVerticalFadingEdgeEnabled(false);
		list.setOnRefreshListener(this);
		list.setSelector(R.drawable.highlight_post);
	    list.setDrawSelectorOnTop(true);
	    wrap=new FrameLayout(getContext());
	    wrap.addView(list);
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// getItemId returns -1 only for the "show all" row of section 0, which opens
				// FriendRequestsFragment in recommendations mode; every other id is treated as a
				// user id and opens that profile.
				if(id==-1){
					Bundle args=new Bundle();
					args.putBoolean("recommends", true);
					Navigate.to("FriendRequestsFragment", args, (Activity)getContext());
				}else{
					Bundle args=new Bundle();
					args.putInt("id", (int)id);
					Navigate.to("ProfileFragment", args, (Activity)getContext());
				}
			}
		});
	    moreAvailable=false;
	    // The next page is fetched only when the last item is reached, moreAvailable is set and
	    // no load is running.
	    imgLoader=new ListImageLoaderWrapper(new FriendReqPhotosAdapter(), list, new ListImageLoaderWrapper.Listener() {
	    	public void onScrollStopped(){}
	    	public void onScrollStarted(){}
	    	public void onScrolledToLastItem(){
	    		if(moreAvailable && !dataLoading){
	    			loadData();
	    		}
	    	}
	    });
	    noReqsView=new TextView(getContext());
	    noReqsView.setTextColor(0xff777777);
	    noReqsView.setText(R.string.empty_list);
	    noReqsView.setTextSize(17);
	    noReqsView.setGravity(Gravity.CENTER);
	    FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    lparams.gravity=Gravity.CENTER;
	    noReqsView.setLayoutParams(lparams);
	    noReqsView.setVisibility(View.GONE);
	    wrap.addView(noReqsView);
	    addView(wrap);
	    // The list area stays hidden and bigProgress stays visible until a load callback runs.
	    wrap.setVisibility(View.GONE);
	    bigProgress=new ProgressBar(getContext());
	    FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    lp2.gravity=Gravity.CENTER;
	    bigProgress.setLayoutParams(lp2);
	    bigProgress.setVisibility(View.VISIBLE);
	    addView(bigProgress);
	}
	
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Cancels the request still running, if any; each callback sets currentReq back to null
		// when it finishes.
		if(currentReq!=null)
			currentReq.cancel();
	}
	
	/**
	 * Sets whether to display only friend-request recommendations.
	 */
	public void setOnlyRecommends(boolean only){
		onlyRecommends=only;
	}
	
	/**
	 * The offset is 0 during a pull-to-refresh and reqs.size() otherwise; after two pages of 20
	 * unique requests the next call asks for 20 starting at 40. The callback work is posted to the
	 * UI thread, where the lists and views are changed.
	 */
	public void loadData(){
		dataLoading=true;
		currentReq=new FriendsGetRequests(refreshing ? 0 : reqs.size(), 20, onlyRecommends).setCallback(new FriendsGetRequests.Callback() {
			@Override
			public void success(final ArrayList<FriendRequest> _reqs, final ArrayList<FriendRequest> recoms, final int numRecoms) {
				post(new Runnable() {
					public void run() {
						bigProgress.setVisibility(View.GONE);
						// A first page or a refresh replaces the requests and suggestions;
						// recommendations are cleared only on refresh and new ones are appended on
						// every page.
						if(reqs.size()==0 || refreshing){
							reqs.clear();
							suggestions.clear();
						}
						if(refreshing)
							recommends.clear();
						recommends.addAll(recoms);
						showMoreRecommends=numRecoms>3 && !onlyRecommends;
						ArrayList<FriendRequest> toDisplay=new ArrayList<FriendRequest>();
						ArrayList<Integer> ids=new ArrayList<Integer>();
						// Uids already shown are collected first, and each incoming request is
						// kept only if its uid is new, which also drops repeats inside the same
						// page.
						for(FriendRequest req:reqs)
							ids.add(req.profile.uid);
						for(FriendRequest req:_reqs){
							if(!ids.contains(req.profile.uid)){
								ids.add(req.profile.uid);
								toDisplay.add(req);
							}
						}
						reqs.addAll(toDisplay);
						wrap.setVisibility(View.VISIBLE);
						updateList();
						dataLoading=false;
						
						// Another page is expected when this page returned any rows, unless the
						// global counter is above 100 and reqs already holds at least that many;
						// with a counter of 150 and 160 loaded requests paging stops, while with a
						// counter of 50 only an empty page stops it.
						moreAvailable=_reqs.size()>0 && !(LongPollService.numFriendRequests>100 && LongPollService.numFriendRequests<=reqs.size());
						Log.i("vk","more="+moreAvailable+" ["+LongPollService.numFriendRequests+" | "+reqs.size()+"]");
						// The mark-all button appears only once paging has ended and more than 10
						// requests are loaded; for example 12 requests with no more pages shows
						// it.
						markAllViewedBtn.setVisibility(moreAvailable || reqs.size()<=10 ? View.GONE : View.VISIBLE);
						footerView.getChildAt(0).setVisibility(moreAvailable ? View.VISIBLE : View.GONE);
						// An empty list makes the footer INVISIBLE instead of GONE.
						footerView.setVisibility(reqs.size()>0 ? View.VISIBLE : View.INVISIBLE);
						
						// Ends the pull-to-refresh and stamps lastUpdate, in seconds, which
						// getLastUpdatedTime shows in the refresh header.
						if(refreshing){
							list.refreshDone();
							refreshing=false;
							lastUpdate=(int)(System.currentTimeMillis()/1000L);
						}
					}
				});
				// Cleared on the callback's thread right away, before the posted Runnable runs.
				currentReq=null;
			}
			@Override
			public void fail(int ecode, String emsg) {
				post(new Runnable(){
					public void run(){
						bigProgress.setVisibility(View.GONE);
						dataLoading=false;
						if(refreshing){
							list.refreshDone();
							refreshing=false;
						}
						Toast.makeText(getContext(), R.string.err_text, Toast.LENGTH_SHORT).show();
					}
				});
				currentReq=null;
			}
		}).exec(this);
	}
	
	/**
	 * Always posts, so it may be called from any thread; the empty label shows when the adapter
	 * reports no rows or while bigProgress is still visible.
	 */
	public void updateList(){
		post(new Runnable(){
			public void run(){
				adapter.notifyDataSetChanged();
				imgLoader.updateImages();
				// Drops any fill-after fade left by onScrolled, so the visibility chosen here is
				// seen at full opacity.
				noReqsView.clearAnimation();
				noReqsView.setVisibility(adapter.getCount()>0 && bigProgress.getVisibility()!=View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Invokes an API call to mark all requests as viewed.
	 */
	private void markAllAsViewed(){
		// On success every request still in state 0 moves to state 3, which getView draws as
		// declined; the footer is hidden and a FRIEND_REQUESTS_CHANGED broadcast is sent.
		new FriendsDeleteAllRequests().setCallback(new FriendsDeleteAllRequests.Callback(){
			public void success(){
				for(FriendRequest r:reqs){
					if(r.state==0)
						r.state=3;
				}
				updateList();
				footerView.setVisibility(View.GONE);
				getContext().sendBroadcast(new Intent("com.syvitix.android5tc5.FRIEND_REQUESTS_CHANGED"));
			}
			public void fail(int ecode, String emsg){
				Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}).wrapProgress(getContext()).exec(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each button's plain tag is "add" or "decline", and its freqs_tag_parent tag is the row
		// view, whose own tag is the uid set in getView. The uid is looked up in requests, then
		// suggestions, then recommendations; a match in the last two counts as a suggestion for
		// the result text.
		final int uid=(Integer)(((View)v.getTag(R.id.freqs_tag_parent)).getTag());
		FriendRequest found=null;
		boolean foundSuggestion=false;
		for(FriendRequest req:reqs){
			if(req.profile.uid==uid){
				found=req;
				break;
			}
		}
		if(found==null){
			for(FriendRequest req:suggestions){
				if(req.profile.uid==uid){
					found=req;
					foundSuggestion=true;
					break;
				}
			}
		}
		if(found==null){
			for(FriendRequest req:recommends){
				if(req.profile.uid==uid){
					found=req;
					foundSuggestion=true;
					break;
				}
			}
		}
		final FriendRequest req=found;
		final boolean isSuggestion=foundSuggestion;
		// Only rows in state 0 act, so a second tap on a row that has already been handled does
		// nothing.
		if(req.state!=0)
			return;
		req.state=1;
		// State 2 is set and the row flips to its result page before FriendsAdd returns; when the
		// result is 2 the profile is also added to the local friend list.
		if("add".equals(v.getTag().toString())){
			req.state=2;
			animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), true, isSuggestion);
			new FriendsAdd(uid, null).setCallback(new FriendsAdd.Callback(){
				@Override
				public void success(int uid, int result) {
					if(result==2){
						Friends.add(req.profile);
					}
					// Only rows drawn in the requests section lower the global request counter and
					// send both update broadcasts.
					boolean isReq=(Boolean)(((View)v.getTag(R.id.freqs_tag_parent)).getTag(R.id.freqs_tag_is_req));
					if(isReq){
						LongPollService.numFriendRequests--;
						getContext().sendBroadcast(new Intent("com.syvitix.android5tc5.FRIEND_REQUESTS_CHANGED"));
						getContext().sendBroadcast(new Intent("com.syvitix.android5tc5.COUNTERS_UPDATED"));
					}
				}
				@Override
				public void fail(int ecode, String emsg) {
					// On failure the row keeps its accepted look and the call is stored in Cache
					// with its user_id under the method name.
					HashMap<String, String> args=new HashMap<String, String>();
					args.put("user_id", uid+"");
					Cache.putApiRequest("friends.add", args);
				}
			}).exec(this);
		}
		if("decline".equals(v.getTag().toString())){
			// The row flips to "declined" and is marked state 3 before FriendsDelete runs; the
			// success and failure handling mirrors the add branch.
			animateStateTransition((View)v.getTag(R.id.freqs_tag_parent), false, isSuggestion);
			req.state=3;
			new FriendsDelete(uid).setCallback(new FriendsDelete.Callback(){
				public void success(int uid, int result) {
					boolean isReq=(Boolean)(((View)v.getTag(R.id.freqs_tag_parent)).getTag(R.id.freqs_tag_is_req));
					if(isReq){
						LongPollService.numFriendRequests--;
						getContext().sendBroadcast(new Intent("com.syvitix.android5tc5.FRIEND_REQUESTS_CHANGED"));
						getContext().sendBroadcast(new Intent("com.syvitix.android5tc5.COUNTERS_UPDATED"));
					}
				}
				public void fail(int ecode, String emsg) {
					HashMap<String, String> args=new HashMap<String, String>();
					args.put("user_id", uid+"");
					Cache.putApiRequest("friends.delete", args);
				}
			}).exec(this);
		}
	}
	
	/**
	 * Suggestions say "sent" when accepted and requests say "accepted"; both say "declined"
	 * otherwise. Child 2 is the result page, and the flip animates with the push-up animations
	 * that getView leaves set on the flipper.
	 */
	private void animateStateTransition(View view, boolean accepted, boolean suggestion){
		ViewFlipper flipper=(ViewFlipper)view.findViewById(R.id.friend_req_flipper);
		TextView resultText=(TextView)flipper.findViewById(R.id.friend_req_result_text);
		int resId;
		if(suggestion){
			resId=accepted ? R.string.friend_req_sent : R.string.friend_req_declined;
		}else{
			resId=accepted ? R.string.friend_req_accepted : R.string.friend_req_declined;
		}
		
		resultText.setText(resId);
		resultText.setTextColor(0xff999999);
		flipper.setDisplayedChild(2);
	}
	
	/**
	 * Maps slot 0 to 4 onto the five mutual-friend image views; any other index returns null.
	 */
	private ImageView getMutualFriendImageView(int i, View v){
		ImageView img=null;
		switch(i){
		case 0:
			img=(ImageView)v.findViewById(R.id.friend_req_mf1);
			break;
		case 1:
			img=(ImageView)v.findViewById(R.id.friend_req_mf2);
			break;
		case 2:
			img=(ImageView)v.findViewById(R.id.friend_req_mf3);
			break;
		case 3:
			img=(ImageView)v.findViewById(R.id.friend_req_mf4);
			break;
		case 4:
			img=(ImageView)v.findViewById(R.id.friend_req_mf5);
			break;
		}
		return img;
	}
	
	/**
	 * Section 0 holds recommendations, section 1 requests and section 2 suggestions, each read
	 * straight from the outer view's lists.
	 */
	private class FriendRequestsAdapter extends MultiSectionAdapter{
		@Override
		public int getSectionCount() {
			return 3;
		}

		@Override
		public int getItemCount(int section) {
			switch(section){
			case 0:
				// With 3 recommendations and showMoreRecommends set, section 0 has 4 rows, and
				// position 3 is the "show all" row.
				return recommends.size()+(showMoreRecommends ? 1 : 0);
			case 1:
				return reqs.size();
			case 2:
				return suggestions.size();
			}
			return suggestions.size();
		}

		@Override
		public long getItemId(int section, int position) {
			// The "show all" row gets id -1, which the item click listener checks for. Other rows
			// return the uid from the list matching the section, and an index outside that list
			// yields 0.
			if(section==0 && position==recommends.size())
				return -1;
			try{
				return section==0 && recommends.size()>0 ? recommends.get(position).profile.uid : section==1 && reqs.size()>0 ? reqs.get(position).profile.uid : suggestions.get(position).profile.uid;
			}catch(Exception x){
				return 0;
			}
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			// A section header shows only when the section before it has rows: requests need
			// recommendations, suggestions need requests, and the first header also needs
			// only-recommends mode off.
			if(section==0 && !onlyRecommends){
				return recommends.size()>0;
			}else if(section==1){
				return recommends.size()>0 && reqs.size()>0;
			}else if(section==2){
				return reqs.size()>0 && suggestions.size()>0;
			}
			return false;
		}

		@Override
		public String getSectionTitle(int section) {
			return section==0 ? getResources().getString(R.string.friends_recommend) : section==1 ? getResources().getString(R.string.friend_requests) : section==2 ? getResources().getString(R.string.suggest_friends) : null;
		}

		@Override
		public void setHeaderStyle(TextView tv) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
			tv.setBackgroundDrawable(null);
			tv.setTypeface(Typeface.DEFAULT);
			tv.setPadding(Global.scale(20), Global.scale(8), 0, 0);
			tv.setTextColor(0xff898989);
			tv.setShadowLayer(0.0000001f, 0, Global.scale(1f), 0xffffffff);
		}
		
		@Override
		public int getItemViewType(int section, int position) {
			// Type 2 marks the "show all" row, and the one extra view type keeps it from being
			// recycled into a request row or back.
			return section==0 && position==recommends.size() ? 2 : 0;
		}
		
		@Override
		public int getExtraViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int section, int position, View convertView) {
			View v=convertView;
			if(section==0 && position==recommends.size()){
				v=v==null ? View.inflate(getContext(), R.layout.friend_req_show_all, null) : v;
			}else{
				// Tags and click listeners are set only when a row is inflated; recycled rows keep
				// them and receive only new data below.
				if(v==null){
					v=View.inflate(FriendRequestsView.this.getContext(), R.layout.friends_req_item, null);
					v.findViewById(R.id.friend_req_btn_add).setTag("add");
					v.findViewById(R.id.friend_req_btn_add).setOnClickListener(FriendRequestsView.this);
					v.findViewById(R.id.friend_req_btn_decline).setTag("decline");
					v.findViewById(R.id.friend_req_btn_decline).setOnClickListener(FriendRequestsView.this);
					v.findViewById(R.id.friend_req_btn_add).setTag(R.id.freqs_tag_parent, v);
					v.findViewById(R.id.friend_req_btn_decline).setTag(R.id.freqs_tag_parent, v);
				}
				FriendRequest req=null;
				switch(section){
				case 0:
					req=recommends.get(position);
					break;
				case 1:
					req=reqs.get(position);
					break;
				case 2:
					req=suggestions.get(position);
					break;
				}
				((TextView)v.findViewById(R.id.friend_req_name)).setText(req.profile.fullName);
				if(req.info!=null){
					((TextView)v.findViewById(R.id.friend_req_info)).setText(req.info);
					((TextView)v.findViewById(R.id.friend_req_info)).setMaxHeight(9000);
				}else{
					((TextView)v.findViewById(R.id.friend_req_info)).setMaxHeight(0);
				}
				if(req.message!=null && req.message.length()>0){
					v.findViewById(R.id.friend_req_message).setVisibility(View.VISIBLE);
					((TextView)v.findViewById(R.id.friend_req_message)).setText(req.message);
				}else{
					v.findViewById(R.id.friend_req_message).setVisibility(View.GONE);
				}
				// Mutual-friend slots are visible up to min(count, 5); with 3 mutual friends mf1
				// to mf3 show. Photos already in the loader's cache are drawn now, the rest get a
				// placeholder until imageLoaded fills them.
				if(req.numMutualFriends>0){
					v.findViewById(R.id.friend_req_nmutual).setVisibility(View.VISIBLE);
					((TextView)v.findViewById(R.id.friend_req_nmutual)).setText(Global.langPlural(R.array.num_mutual_friends_req, req.numMutualFriends, getResources()));
					v.findViewById(R.id.friend_req_mf1).setVisibility(View.VISIBLE);
					v.findViewById(R.id.friend_req_mf2).setVisibility(req.numMutualFriends>1 ? View.VISIBLE : View.GONE);
					v.findViewById(R.id.friend_req_mf3).setVisibility(req.numMutualFriends>2 ? View.VISIBLE : View.GONE);
					v.findViewById(R.id.friend_req_mf4).setVisibility(req.numMutualFriends>3 ? View.VISIBLE : View.GONE);
					v.findViewById(R.id.friend_req_mf5).setVisibility(req.numMutualFriends>4 ? View.VISIBLE : View.GONE);
					for(int i=0;i<req.mutualFriends.length && i<5;i++){
						if(imgLoader.isAlreadyLoaded(req.mutualFriends[i].photo)){
							getMutualFriendImageView(i, v).setImageBitmap(imgLoader.get(req.mutualFriends[i].photo));
						}else{
							getMutualFriendImageView(i, v).setImageResource(R.drawable.user_placeholder);
						}
					}
				}else{
					v.findViewById(R.id.friend_req_nmutual).setVisibility(View.GONE);
					for(int i=0;i<5;i++){
						getMutualFriendImageView(i, v).setImageResource(R.drawable.user_placeholder);
						getMutualFriendImageView(i, v).setVisibility(View.GONE);
					}
				}
				ViewFlipper flipper=(ViewFlipper)v.findViewById(R.id.friend_req_flipper);
				// Animations are removed while the saved state is applied, so a recycled row jumps
				// straight to its page, then restored so a later tap animates.
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				// State 0 shows the buttons, state 1 the middle page, and states 2 and 3 the
				// result page.
				switch(req.state){
				case 0:
					flipper.setDisplayedChild(0);
					break;
				case 1:
					flipper.setDisplayedChild(1);
					break;
				case 2:
				case 3:
					flipper.setDisplayedChild(2);
					break;
				}
				flipper.setInAnimation(getContext(), R.anim.push_up_in);
				flipper.setOutAnimation(getContext(), R.anim.push_up_out);
				// Accepted rows read "accepted" in the requests section and "sent" in the other
				// sections.
				if(req.state==2){
					((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(section==1 ? R.string.friend_req_accepted : R.string.friend_req_sent);
				}
				
				if(req.state==3)
					((TextView)flipper.findViewById(R.id.friend_req_result_text)).setText(R.string.friend_req_declined);
				
				if(imgLoader.isAlreadyLoaded(req.profile.photo)){
					((ImageView)v.findViewById(R.id.friend_req_photo)).setImageBitmap(imgLoader.get(req.profile.photo));
				}else{
					((ImageView)v.findViewById(R.id.friend_req_photo)).setImageResource(R.drawable.user_placeholder);
				}
				
				// onClick reads the uid tag, and the add and delete callbacks read the is-request
				// flag.
				v.setTag(req.profile.uid);
				v.setTag(R.id.freqs_tag_is_req, section==1);
			}
			return v;
		}
	}
	
	
	@Override
	public void onRefresh() {
		// A page still loading would be taken for the refresh, so the pull ends at once.
		if(dataLoading){
			list.refreshDone();
			return;
		}
		refreshing=true;
		loadData();
	}

	@Override
	public String getLastUpdatedTime() {
		// lastUpdate starts at the view's construction time, so the header shows a relative time
		// from then until the first refresh succeeds.
		return lastUpdate>0 ? getResources().getString(R.string.updated)+" "+Global.langDateRelativeNoDiff(lastUpdate, getResources()) : getResources().getString(R.string.not_updated);
	}
	
	public void onPause(){
		imgLoader.deactivate();
	}
	
	public void onResume(){
		imgLoader.activate();
		// Invalidating after reactivating the loader makes every row rebind and pick up photos
		// cached in the meantime.
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void onScrolled(float scrollY) {
		// Past 10 scaled pixels of pull, the empty label and big progress fade out once; tag 0
		// remembers the fade, so moving back under the threshold fades them in once and clears the
		// tag.
		if(scrollY>Global.scale(10)){
			if(noReqsView.getTag()==null){
				AlphaAnimation aa=new AlphaAnimation(1, 0);
				aa.setFillAfter(true);
				aa.setDuration(200);
				if(noReqsView.getVisibility()==View.VISIBLE)
					noReqsView.startAnimation(aa);
				if(bigProgress.getVisibility()==View.VISIBLE)
					bigProgress.startAnimation(aa);
				noReqsView.setTag(0);
			}
		}else if(Integer.valueOf(0).equals(noReqsView.getTag())){
			AlphaAnimation aa=new AlphaAnimation(0, 1);
			aa.setFillAfter(true);
			aa.setDuration(200);
			if(noReqsView.getVisibility()==View.VISIBLE)
				noReqsView.startAnimation(aa);
			if(bigProgress.getVisibility()==View.VISIBLE)
				bigProgress.startAnimation(aa);
			noReqsView.setTag(null);
		}
	}
	
	/**
	 * Gives the image loader the same section and row counts as the list adapter, with image URLs
	 * taken from the same three lists.
	 */
	private class FriendReqPhotosAdapter extends MultiSectionImageLoaderAdapter{
		@Override
		public int getSectionCount() {
			return 3;
		}

		@Override
		public int getItemCount(int section) {
			return adapter.getItemCount(section);
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			return adapter.isSectionHeaderVisible(section);
		}

		@Override
		public int getImageCountForItem(int section, int position) {
			// The "show all" row has no images.
			if(section==0 && position==recommends.size())
				return 0;
			FriendRequest req=null;
			switch(section){
			case 0:
				req=recommends.get(position);
				break;
			case 1:
				req=reqs.get(position);
				break;
			case 2:
				req=suggestions.get(position);
				break;
			}
			// One profile photo plus up to five mutual-friend photos; 7 mutual friends gives 6
			// images.
			return req==null ? 0 : 1 + Math.min(req.mutualFriends==null ? 0 : req.mutualFriends.length, 5);
		}

		@Override
		public String getImageURL(int section, int position, int image) {
			FriendRequest req=null;
			switch(section){
			case 0:
				req=recommends.get(position);
				break;
			case 1:
				req=reqs.get(position);
				break;
			case 2:
				req=suggestions.get(position);
				break;
			}
			// Image 0 is the profile photo, and image k is the photo of mutual friend k-1.
			return image==0 ? req.profile.photo : req.mutualFriends[image-1].photo;
		}
		
		@Override
		public void imageLoaded(int item, final int image, final Bitmap bitmap) {
			Log.i("vk", "image loaded "+item+" "+image+" "+bitmap);
			// The item index has the list's header count added to get its list position, and only
			// rows currently on screen are updated. The row must contain a profile photo view,
			// which skips the "show all" row.
			final int pos=item + list.getHeaderViewsCount();
			if(pos>=list.getFirstVisiblePosition() && pos<=list.getLastVisiblePosition()){
				final View view=list.getChildAt(pos-list.getFirstVisiblePosition());
				post(new Runnable() {
					public void run() {
						if(view!=null && view.findViewById(R.id.friend_req_photo)!=null){
							Log.i("vk", "Set image.");
							if(image==0){
								((ImageView)view.findViewById(R.id.friend_req_photo)).setImageBitmap(bitmap);
							}else{
								getMutualFriendImageView(image-1, view).setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		}
		
	}
}
