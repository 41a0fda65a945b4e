/*
 * Category heading row in the city autocomplete list. It reports the adapter's HEADER_ITEM view
 * type so the adapter can tell it apart from ListItem rows. getView binds the category name into a
 * recycled or newly inflated header layout.
 */
package com.mobile.tickit.models;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.AutoCompleteCityArrayAdapter;

/**
 * Represent a item in AutoCompleteTextView lists with category.
 * 
 */
public class Header implements Item {
	
	// Category name
    private final String mText;
 
    public Header(String name) {
        mText = name;
    }
 
    public String getText() {
        return mText;
    }
	
	@Override
	public int getId() {
		// A header stands for no city, so its id is always 0.
		return 0;
	}

	@Override
	public int getViewType() {
		return AutoCompleteCityArrayAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		// A passed-in view is reused as is, which assumes the adapter hands back only rows of the
		// header type.
		if (convertView == null) {
			view = inflater.inflate(
					R.layout.autocomplete_city_header_layout, null);
		} else {
			view = convertView;
		}
		TextView text = (TextView) view
				.findViewById(R.id.autocomplete_city_category);
		text.setText(mText);
		return view;
	}

}
