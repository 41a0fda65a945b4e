package com.mobile.tickit.models;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Interface that represent a item that could be displayed in AutoCompleteTextView list.
 * 
 */
public interface Item {
	
	public String getText();
    public int getId();
    // Return type of item
    public int getViewType();
    /**
     * Implementations may reuse convertView, so it must be of the same view type.
     */
    public View getView(LayoutInflater inflater, View convertView);
    
}
