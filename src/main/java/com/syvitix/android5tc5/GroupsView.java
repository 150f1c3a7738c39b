/*
 * Shows a list of groups in a list with pinned section headers, with local filtering and a paged
 * global search. setData copies the groups, rebuilds the search index and calls createSections,
 * which splits them into upcoming and past events when hints are on, or into one untitled section
 * otherwise. updateFilter replaces the sections with local matches plus a global section. loadMore
 * fills that global section page by page from GroupsSearch as scrolling reaches the end. The
 * sections list is shared by both adapters and the click handler, and updateList pushes each
 * change to the screen.
 */
package com.syvitix.android5tc5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.android5tc5.api.Group;
import com.syvitix.android5tc5.api.GroupsSearch;
import com.syvitix.android5tc5.data.Groups;
import com.syvitix.android5tc5.ui.EmptyView;
import com.syvitix.android5tc5.ui.ListImageLoaderWrapper;
import com.syvitix.android5tc5.ui.LoadMoreFooterView;
import com.syvitix.android5tc5.ui.MultiSectionAdapter;
import com.syvitix.android5tc5.ui.PinnedHeaderListView;
import com.syvitix.android5tc5.ui.RefreshableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsView extends FrameLayout implements RefreshableListView.OnRefreshListener
{
	/**
	 * Rebuilt from groups in setData and queried by updateFilter for the local matches section.
	 */
	private SearchIndexer<Group> indexer;
	private ArrayList<Section> sections=new ArrayList<Section>();
	private ArrayList<Group> groups=new ArrayList<Group>();
	private ListImageLoaderWrapper imgLoader;
	private boolean showOnline=false;
	private EmptyView emptyView;
	private String searchQuery=null;
	private GroupsAdapter adapter;
	private PinnedHeaderListView list;
	private ProgressBar progress;
	/**
	 * Global search results already fetched but not yet shown; the next loadMore moves them into
	 * section 1 before requesting more.
	 */
	private ArrayList<Group> preloadedSearch=new ArrayList<Group>();
	private Runnable runAfterInit;
	/**
	 * Makes the next successful page go straight into section 1 instead of preloadedSearch, and
	 * chains another loadMore after it.
	 */
	private boolean preloadOnReady=false;
	/**
	 * Cleared when a search page comes back empty, which stops further requests until updateFilter
	 * sets it again.
	 */
	private boolean moreAvailable=true;
	private LoadMoreFooterView footerView;
	private SelectionListener selListener;
	/**
	 * Non-null while a global search request is running; loadMore does nothing while it is set,
	 * and updateFilter cancels it.
	 */
	private APIRequest currentSearchReq;
	private boolean isMe;
	public GroupsView(Context context)
	{
		super(context);
		init();
	}
	public GroupsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public GroupsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		footerView=new LoadMoreFooterView(getContext());
		setBackgroundColor(0xffffffff);
		list=new PinnedHeaderListView(getContext());
		list.addFooterView(footerView, null, false);
		footerView.setVisible(false);
		list.setAdapter(adapter=new GroupsAdapter());
		list.setSelector(R.drawable.highlight);
		
		int side=getResources().getDimensionPixelOffset(R.dimen.list_side_padding);
		list.setPadding(side, 0, side, 0);
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		list.setDivider(new ColorDrawable(0xffe5e5e5));
		list.setDividerHeight(Global.scale(1));
		list.setHeaderDividersEnabled(false);
		list.setOnRefreshListener(this);
		addView(list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos counts list header views too, so they are subtracted before resolving into
				// {section, item}.
				int[] indexes=adapter.resolveIndex(pos-list.getHeaderViewsCount());
				final int uid=sections.get(indexes[0]).list.get(indexes[1]).id;
				// The listener gets a group only if its id is in the loaded groups; global search
				// hits not in that list fall through to opening the profile.
				if(selListener!=null){
					for(Group g:groups){
						if(g.id==uid){
							selListener.onItemSelected(g);
							return;
						}
					}
				}
				Bundle args=new Bundle();
				// The profile screen takes the group id negated, so group 42 is passed as -42.
				args.putInt("id", -uid);
				Activity act=(Activity) getContext();
				Navigate.to("ProfileFragment", args, act);
			}
		});
		
		emptyView = EmptyView.create(getContext());
		addView(emptyView);
		list.setEmptyView(emptyView);
		emptyView.setButtonText(R.string.empty_find_groups);
		emptyView.setOnBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigate.to("SuggestionsRecommendationsFragment", new Bundle(), (Activity) getContext());
			}
		});

		// Reaching the last item pages in more search results; starting a scroll hides the soft
		// keyboard and clears focus.
		imgLoader=new ListImageLoaderWrapper(new GroupsPhotosAdapter(), list, new ListImageLoaderWrapper.Listener() {
			@Override
			public void onScrollStopped() {}
			@Override
			public void onScrolledToLastItem() {
				loadMore();
			}
			@Override
			public void onScrollStarted() {
				Activity act=(Activity) getContext();
				if (act.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					act.getCurrentFocus().clearFocus();
				}

			}
		});
		indexer=new SearchIndexer<Group>();
	}
	private boolean showHints=true;
	public void setData(ArrayList<Group> _groups, boolean hints, boolean isMe){
		Log.i("vk", "Set data from thread "+Thread.currentThread().getName());
		this.isMe=isMe;
		groups.clear();
		groups.addAll(_groups);
		indexer.bind(groups);
		indexer.build();
		showHints=hints;
		createSections();
		// Ends a pull-to-refresh started by onRefresh.
		if(list.isRefreshing())
			list.refreshDone();
		updateList();

		// With hints the empty text is no_events; otherwise it differs for the user's own groups,
		// and only then is the find-groups button shown.
		emptyView.setText(hints ? R.string.no_events : isMe ? R.string.no_groups_me : R.string.no_groups);
		emptyView.setButtonVisible(!hints && isMe);
	}

	public void updateFilter(String query){
		// Any running global search is cancelled first, so the new query starts paging from zero.
		if (currentSearchReq != null) {
			currentSearchReq.cancel();
			currentSearchReq = null;
		}

		// While a refresh is running the filter is left unchanged.
		if(list.isRefreshing()) return;
		preloadedSearch.clear();
		moreAvailable=true;
		preloadOnReady=false;
		// An empty or null query restores the normal sections and re-enables drag-to-refresh.
		if(query==null || query.length()==0){
			searchQuery=null;
			footerView.setVisible(false);
			createSections();
			updateList();
			list.setSelection(0);
			emptyView.setText(showHints?R.string.no_events:isMe?R.string.no_groups_me:R.string.no_groups);
			emptyView.setButtonVisible(!showHints && isMe);
			list.setDraggingEnabled(true);
			return;
		}
		// In search mode pull-to-refresh is off and the footer acts as the load-more indicator.
		list.setDraggingEnabled(false);
		emptyView.setButtonVisible(false);
		emptyView.setText(R.string.nothing_found);
		footerView.setVisible(true);
		searchQuery=query;

		list.setFastScrollEnabled(false);
		// Section 0 holds the local matches and section 1 the global results; loadMore relies on
		// index 1 being the global one.
		sections.clear();

		Section search=new Section();
		sections.add(search);
		search.title=getResources().getString(R.string.search_results);
		List<Group> searchResults=indexer.search(query);
		Log.i("vk", "searchResults="+searchResults);
		search.list=new ArrayList<Group>();
		search.list.addAll(searchResults);

		Section gsearch=new Section();
		gsearch.title=getResources().getString(R.string.search_global);
		gsearch.list=new ArrayList<Group>();
		sections.add(gsearch);

		// The global section starts empty, so its header stays hidden until loadMore adds results.
		updateList();
		list.setSelection(0);
	}
	public void setUseSections(boolean enabled){
		useSections=enabled;
		createSections();
	}
	private boolean useSections=true;

	/**
	 * Rebuilds sections from groups and then runs any pending runAfterInit callback once.
	 */
	public void createSections() {
		if(showHints){
			// Sorts groups in place by startTime, then id, ascending; equal start times are
			// ordered by id.
			Collections.sort(groups, new Comparator<Group>() {
				@Override
				public int compare(Group g1, Group g2) {
					return g1.startTime==g2.startTime ? g1.id<=g2.id ? -1 : 1 : g1.startTime<=g2.startTime ? -1 : 1;
				}
			});
			// Current Unix time in seconds; a group whose startTime equals now counts as past.
			int now= (int) (System.currentTimeMillis()/1000L);
			Section upcoming=new Section();
			upcoming.list=new ArrayList<Group>();
			upcoming.title=getResources().getString(R.string.groups_upcoming_events);
			Section past=new Section();
			past.list=new ArrayList<Group>();
			past.title=getResources().getString(R.string.groups_past_events);

			for(Group g:groups){
				if(g.startTime>now) upcoming.list.add(g);
				else past.list.add(g);
			}
			sections.clear();
			// Empty sections are left out, so with no upcoming events only the past section is
			// shown.
			if(upcoming.list.size()>0) sections.add(upcoming);
			if(past.list.size()>0) sections.add(past);
		}else {
			Section section=new Section();
			// The single section shares the groups list itself and has a null title, so no header
			// is drawn.
			section.list=groups;
			sections.clear();
			sections.add(section);
		}
		if(runAfterInit!=null){
			runAfterInit.run();
			runAfterInit=null;
		}
	}
	/**
	 * Acts only in search mode with no request in flight. For example, the first call requests 100
	 * results from offset 0; 50 are shown and 50 preloaded. The next call moves those 50 in,
	 * making 100, then requests 50 from offset 100.
	 */
	private void loadMore(){
		if(searchQuery!=null && currentSearchReq==null){
			if(preloadedSearch.size()>0){
				sections.get(1).list.addAll(preloadedSearch);
				preloadedSearch.clear();
				updateList();
			}else if(sections.get(1).list.size()>0){
				// Nothing preloaded but results already shown, so the coming page should be shown
				// at once.
				preloadOnReady=true;
			}
			// After an empty page no further request is made.
			if(!moreAvailable) return;
			currentSearchReq=new GroupsSearch(searchQuery, sections.get(1).list.size(), sections.get(1).list.size()==0 ? 100 : 50).setCallback(new GroupsSearch.Callback(){
				public void success(List<Group> groups, int subs){
					try{
						// A page of 50 or fewer goes straight to the list when it is the first
						// page or a request is waiting for it, otherwise into preload.
						if(groups.size()<=50){
							if(preloadOnReady || sections.get(1).list.size()==0)
								sections.get(1).list.addAll(groups);
							else
								preloadedSearch.addAll(groups);
						}else{
							// Only the first request asks for 100, so a larger page is split: the
							// first 50 are shown and the rest preloaded.
							sections.get(1).list.addAll(groups.subList(0, 50));
							preloadedSearch.addAll(groups.subList(50, groups.size()));
						}
						updateList();
						// Cleared before the chained loadMore so that call is not blocked by this
						// finished request.
						currentSearchReq=null;
						if(preloadOnReady){
							preloadOnReady=false;
							loadMore();
						}
						// An empty page ends paging; the footer change is posted to the view's
						// message queue.
						moreAvailable=groups.size()>0;
						post(new Runnable(){
							public void run(){
								footerView.setVisible(moreAvailable);
							}
						});
					}catch(Exception x){}
					// Runs even if handling the page threw, so the refresh indicator is still
					// stopped.
					if(list.isRefreshing()){
						post(new Runnable(){
							public void run(){
								list.refreshDone();
							}
						});
					}
				}
				public void fail(int ecode, String emsg){
					currentSearchReq=null;
					// Error code -1 shows err_text; any other code shows the generic error.
					Toast.makeText(getContext(), ecode==-1 ? R.string.err_text : R.string.error, Toast.LENGTH_SHORT).show();
					if(list.isRefreshing()){
						list.refreshDone();
					}
				}
			}).exec();
		}
	}

	/**
	 * The adapter refresh is posted, and the image update runs 100 ms later so it sees the
	 * relaid-out list.
	 */
	public void updateList(){
		post(new Runnable(){
			public void run(){
				adapter.notifyDataSetChanged();
			}
		});
		postDelayed(new Runnable(){
			public void run(){
				imgLoader.updateImages();
			}
		}, 100L);
	}	
	/**
	 * Stores a callback that the next createSections call runs once and then clears.
	 */
	public void runAfterInit(Runnable r){
		runAfterInit=r;
	}
	public void setSelectionListener(SelectionListener l){
		selListener=l;
	}

	@Override
	public void onRefresh() {
		if(searchQuery!=null){
			updateFilter(searchQuery);
		}else{
			Groups.reload(true);
		}
	}

	@Override
	public String getLastUpdatedTime() {
		return null;
	}

	@Override
	public void onScrolled(float delta) {
	}

	/**
	 * Builds rows and section headers from the shared sections list.
	 */
	private class GroupsAdapter extends MultiSectionAdapter implements SectionIndexer{

		@Override
		public View getView(int section, int position, View convertView) {
			View v=convertView;
			if(v==null){
				v=inflate(getContext(), R.layout.friend_list_item_subtitle, null);
			}
			Group grp=sections.get(section).list.get(position);
			((TextView) v.findViewById(R.id.flist_item_text)).setText(grp.name);
			String subtitle="";
			// type: 0 = group, 1 = event, 2 = public page
			if(grp.type==0){
				// isClosed 0, 1 and 2 map to open, closed and private; any other value leaves the
				// subtitle empty.
				switch (grp.isClosed){
					case 0:
						subtitle=getResources().getString(R.string.open_group);
						break;
					case 1:
						subtitle=getResources().getString(R.string.closed_group);
						break;
					case 2:
						subtitle=getResources().getString(R.string.private_group);
						break;
				}
			}else if(grp.type==2){
				subtitle=getResources().getString(R.string.public_page);
			}else if(grp.type==1){
				// Events show their start date instead of a group kind.
				subtitle= Global.langDate(getResources(), grp.startTime);
			}
			((TextView) v.findViewById(R.id.flist_item_subtext)).setText(subtitle);
			v.findViewById(R.id.flist_item_online).setVisibility(View.GONE);

			// A cached bitmap is used if present; otherwise a placeholder is shown until
			// imageLoaded replaces it.
			if(imgLoader.isAlreadyLoaded(grp.photo))
				((ImageView)v.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(grp.photo));
			else
				((ImageView)v.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.group_placeholder);
			return v;
		}

		@Override
		public String getSectionTitle(int section) {
			return sections.get(section).title;
		}

		@Override
		public int getSectionCount() {
			return sections.size();
		}

		@Override
		public int getItemCount(int section) {
			return sections.get(section).list.size();
		}

		@Override
		public long getItemId(int section, int position) {
			return 0;
		}
		@Override
		public boolean isSectionHeaderVisible(int section) {
			// A header shows only for a titled, non-empty section, so the untitled single section
			// never gets one.
			return sections.get(section).title!=null && sections.get(section).list.size()>0;
		}

		@Override
		public int getPositionForSection(int section) {
			// A section index past the end maps to position 0.
			return section>=sections.size() ? 0 : sections.get(section).startPos;
		}

		@Override
		public Object[] getSections() {
			// Index labels come from Section.toString, which prefers shortTitle over title.
			return sections.toArray(new Section[]{});
		}
	}

	/**
	 * Gives the image loader one photo URL per group, in the same section layout as the list.
	 */
	private class GroupsPhotosAdapter extends MultiSectionImageLoaderAdapter {
		@Override
		public int getSectionCount() {
			return sections.size();
		}

		@Override
		public int getItemCount(int section) {
			return sections.get(section).list.size();
		}

		@Override
		public boolean isSectionHeaderVisible(int section) {
			return sections.get(section).title!=null && sections.get(section).list.size()>0;
		}

		@Override
		public int getImageCountForItem(int section, int position) {
			return 1;
		}

		@Override
		public String getImageURL(int section, int item, int image) {
			String url=null;
			try{
				url=sections.get(section).list.get(item).photo;
			}catch(Exception e){}
			return url;
		}

		@Override
		public void imageLoaded(int item, int image, final Bitmap bitmap) {
			// item is a position without header views, so the header count is added; rows off
			// screen are skipped, and the child index is taken relative to the first visible row.
			item+=list.getHeaderViewsCount();
			if(item<list.getFirstVisiblePosition() || item>list.getLastVisiblePosition()) return;
			final View v=list.getChildAt(item-list.getFirstVisiblePosition());
			((Activity)getContext()).runOnUiThread(new Runnable(){
				public void run(){
					if(v!=null){
						View vv=v.findViewById(R.id.flist_item_photo);
						if(vv!=null)
							((ImageView)vv).setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private class Section{
		/**
		 * Returned by getPositionForSection as the section's first list position.
		 */
		public int startPos;
		public String title;
		public ArrayList<Group> list;
		public String shortTitle=null;
		@Override
		public String toString() {
			return shortTitle==null ? title : shortTitle;
		}
	}

	/**
	 * Image loading is turned off while paused and back on when resumed.
	 */
	public void onPause() {
		imgLoader.deactivate();
	}
	public void onResume() {
		imgLoader.activate();
	}
	/**
	 * When set, a click on a loaded group goes here instead of opening its profile.
	 */
	public interface SelectionListener{
		public void onItemSelected(Group grp);
	}
}
