/*
 * bind sets the list, build splits each item's lowercased text into words, and search scans those
 * words. build must run after bind, and again whenever the list changes, because words is matched
 * to items by index.
 */
package com.syvitix.android5tc5;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the bound items whose name (their toString) has a word that starts with the query,
 * ignoring case, in list order.
 */
public class SearchIndexer<T>
{
	private List<T> items=new ArrayList<T>();
	private ArrayList<String[]> words=new ArrayList<String[]>();

	public void bind(List<T> list){
		items=list;
	}

	public void build(){
		words.clear();
		// E.g. "Android Developers" becomes [android, developers], so the query "DEV" finds it.
		for(T item:items)
			words.add(String.valueOf(item).toLowerCase().split("\\s+"));
	}

	/**
	 * An empty query matches every item, since every word starts with it; before build, nothing is
	 * found.
	 */
	public List<T> search(String query){
		query=query.toLowerCase();
		ArrayList<T> found=new ArrayList<T>();
		for(int i=0;i<words.size();i++){
			for(String w:words.get(i)){
				if(w.startsWith(query)){
					found.add(items.get(i));
					break;
				}
			}
		}
		return found;
	}
}
