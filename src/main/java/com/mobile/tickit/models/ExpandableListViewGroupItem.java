package com.mobile.tickit.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represent object that holds a group item in ExpandableListView and its children.
 * 
 */
public class ExpandableListViewGroupItem {

	private String mText;
	private List<ExpandableListViewChildItem> mItems = new ArrayList<ExpandableListViewChildItem>();

	public ExpandableListViewGroupItem(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

	/**
	 * Returns the stored list itself, so callers add children through it.
	 */
	public List<ExpandableListViewChildItem> getItems() {
		return mItems;
	}
}
