/*
 * Selectable city row in the autocomplete list, holding a display name and a city id that getId
 * returns. It reports the LIST_ITEM view type and binds the name into a recycled or newly inflated
 * item layout.
 */
package com.mobile.tickit.models;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.AutoCompleteCityArrayAdapter;

/**
 * Represent items in AutoCompleteTextView lists.
 * 
 */
public class ListItem implements Item {

	private String mText;
	
	// City id
	private int mCityId;

	public ListItem(String name, int id) {
		mText = name;
		mCityId = id;
	}

	@Override
	public String getText() {
		return mText;
	}

	@Override
	public int getId() {
		return mCityId;
	}

	@Override
	public int getViewType() {
		return AutoCompleteCityArrayAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		// A given convertView is reused without inflating; it must be a row of this item layout,
		// or findViewById fails to find autocomplete_city_name.
		if (convertView == null) {
			view = inflater.inflate(
					R.layout.autocomplete_city_item_layout, null);
		} else {
			view = convertView;
		}
		TextView text = (TextView) view
				.findViewById(R.id.autocomplete_city_name);
		text.setText(mText);
		return view;
	}
}
