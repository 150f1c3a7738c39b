/*
 * Registers itself as the list's scroll listener and starts image loads for the visible rows when
 * scrolling stops, on activate, or when updateImages is called. Each URL is downloaded once on a
 * shared two-thread pool, the bitmap is kept in images by URL, and the adapter is told through
 * imageLoaded. The listener hears when scrolling starts and stops and when the end of the list
 * comes into view.
 */
package com.syvitix.android5tc5.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syvitix.android5tc5.Log;
import com.syvitix.android5tc5.MultiSectionImageLoaderAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Loads the images of a list's visible rows and reports its scrolling to a listener.
public class ListImageLoaderWrapper implements AbsListView.OnScrollListener
{
	public interface Listener{
		void onScrollStarted();
		void onScrollStopped();
		void onScrolledToLastItem();
	}

	// shared by all lists; daemon threads so they never keep the process alive
	private static final ExecutorService pool=Executors.newFixedThreadPool(2, new ThreadFactory(){
		public Thread newThread(Runnable r){
			Thread t=new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private MultiSectionImageLoaderAdapter adapter;
	private ListView list;
	private Listener listener;
	/**
	 * images and loading are guarded together by the lock on images, since both the pool threads
	 * and the UI thread use them.
	 */
	private final HashMap<String, Bitmap> images=new HashMap<String, Bitmap>();
	private final HashSet<String> loading=new HashSet<String>();
	private volatile boolean active=true;
	private int scrollState=SCROLL_STATE_IDLE;
	// row count when onScrolledToLastItem last fired
	private int lastItemTotal=-1;

	public ListImageLoaderWrapper(MultiSectionImageLoaderAdapter adapter, ListView list, Listener listener){
		this.adapter=adapter;
		this.list=list;
		this.listener=listener;
		// This replaces any scroll listener already set on the list.
		list.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state){
		// Only transitions are reported: touch scroll to fling sends nothing, idle to moving sends
		// started, and moving to idle sends stopped and loads images.
		if(scrollState==SCROLL_STATE_IDLE && state!=SCROLL_STATE_IDLE){
			listener.onScrollStarted();
		}else if(scrollState!=SCROLL_STATE_IDLE && state==SCROLL_STATE_IDLE){
			listener.onScrollStopped();
			updateImages();
		}
		scrollState=state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount){
		// once per row count, so layout passes during a page load don't repeat it
		if(firstVisible+visibleCount>=totalCount && totalCount!=lastItemTotal){
			// E.g. 20 rows with the first at 15 and 5 visible: 20>=20 fires and records 20, and
			// after a page grows the list to 40 it fires again only when row 40 shows. An empty
			// list fires once too, since 0 differs from -1.
			lastItemTotal=totalCount;
			listener.onScrolledToLastItem();
		}
	}

	public void updateImages(){
		if(!active) return;
		for(int pos=list.getFirstVisiblePosition();pos<=list.getLastVisiblePosition();pos++){
			// List positions include the list's header views, and subtracting them gives the
			// adapter position. Header views give a negative item and footers one past the end;
			// both resolve to {-1,-1} and are skipped, as are section headers.
			int item=pos-list.getHeaderViewsCount();
			int[] idx=adapter.resolveIndex(item);
			if(idx[1]<0) continue;
			for(int i=0;i<adapter.getImageCountForItem(idx[0], idx[1]);i++)
				load(adapter.getImageURL(idx[0], idx[1], i), item, i);
		}
	}

	private void load(final String url, final int item, final int image){
		synchronized(images){
			// A null URL, a loaded one or one already in flight starts no task; checking and
			// marking under one lock lets only one caller start a given URL.
			if(url==null || images.containsKey(url) || loading.contains(url)) return;
			loading.add(url);
		}
		pool.execute(new Runnable(){
			public void run(){
				// After deactivate, queued tasks skip the download.
				Bitmap bmp=active ? download(url) : null;
				// a failed or skipped load is forgotten, so it can be tried again
				synchronized(images){
					loading.remove(url);
					if(bmp!=null) images.put(url, bmp);
				}
				// This runs on a pool thread, so imageLoaded must move any view work to the UI
				// thread itself.
				if(bmp!=null) adapter.imageLoaded(item, image, bmp);
			}
		});
	}

	private static Bitmap download(String url){
		try{
			HttpURLConnection conn=(HttpURLConnection) new URL(url).openConnection();
			// 15 s limits for connecting and for each read; a stream that BitmapFactory can't
			// decode gives null, which counts as a failure.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try{
				return BitmapFactory.decodeStream(conn.getInputStream());
			}finally{
				conn.disconnect();
			}
		}catch(Exception x){
			Log.d("ImageLoader", "failed "+url+": "+x);
			return null;
		}
	}

	public boolean isAlreadyLoaded(String url){
		synchronized(images){
			return images.containsKey(url);
		}
	}
	public Bitmap get(String url){
		synchronized(images){
			return images.get(url);
		}
	}
	public void deactivate(){
		// Stops new loads and makes queued ones end without downloading; downloads already running
		// finish, and their results are kept.
		active=false;
	}
	public void activate(){
		active=true;
		// Loads the images of the visible rows, including any skipped while inactive.
		updateImages();
	}
}
