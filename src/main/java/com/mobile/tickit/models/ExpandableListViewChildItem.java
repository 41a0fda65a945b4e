package com.mobile.tickit.models;

/**
 * Class that represent object that holds a child item in ExpandableListView.
 * 
 */
public class ExpandableListViewChildItem {

	private String mText;

	/**
	 * Leaves the text null until setText() is called.
	 */
	public ExpandableListViewChildItem() {
	}

	public ExpandableListViewChildItem(String text) {
		setText(text);
	}

	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}

}
