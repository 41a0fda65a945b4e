/*
 * Draws each menu entry as an image and a label on alternating row colours, and starts the entry's
 * target activity when its row is tapped. The list given to the constructor is shared with
 * ArrayAdapter, and both getView and the click listener read it directly by position.
 */
package com.mobile.tickit.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.models.StigniMenuItem;

import java.util.ArrayList;

public class MenuItemsArrayAdapter extends ArrayAdapter<StigniMenuItem> {

	private ArrayList<StigniMenuItem> mMenuItems;	
	private Context context;
	
	public MenuItemsArrayAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<StigniMenuItem> objects) {
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		mMenuItems = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_layout, null);
		}

		StigniMenuItem menuItem = mMenuItems.get(position);
		
		ImageView imageView = (ImageView)convertView.findViewById(R.id.menu_item_image_view);
		imageView.setImageResource(menuItem.getImage());
		
		TextView name = (TextView)convertView.findViewById(R.id.menu_item_text_view);
		name.setText(menuItem.getText());
		
		// Each row is recoloured on every bind, so even and odd stripes follow the position and
		// not the recycled view; a new listener is attached for the same reason.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.menu_background_row_even));
		} else {
			convertView.setBackgroundColor(convertView.getResources().getColor(R.color.menu_background_row_odd));
		}
		
		convertView.setOnClickListener(createMenuItemOnClickListener(position));
		
		return convertView;
	}
	
	private View.OnClickListener createMenuItemOnClickListener(final int position) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The item is looked up by position at click time, so the activity started is the
				// one at that index when the tap happens.
				Intent intent = new Intent(context, mMenuItems.get(position).getActivityClass());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

}
