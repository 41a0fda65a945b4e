/*
 * getView inflates the order row layout when there is no view to recycle, and returns the view
 * without setting any TicketType data on it. The constructor keeps the list and a context beside
 * ArrayAdapter's own copy.
 */
package com.mobile.tickit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mobile.tickit.R;
import com.mobile.tickit.models.TicketType;

import java.util.ArrayList;

public class TicketTypeArrayAdapter extends ArrayAdapter<TicketType> {

	private Context context;
	private final LayoutInflater inflater;
	
	private ArrayList<TicketType> mTicketTypesArrayList;
	
	public TicketTypeArrayAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<TicketType> objects) {
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		mTicketTypesArrayList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		
		if (resultView == null) {
			resultView = inflater.inflate(R.layout.order_item_layout, null);
		}
		
		return resultView;
	}

}
