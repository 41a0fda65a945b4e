/*
 * Lists bus trip search results. Each row shows the departure and arrival values, the one-way
 * price, and seven day-of-week buttons lit for the days the trip runs. Tapping a row toggles a
 * hidden panel with the carrier and the route as city names joined by dashes. The buy button,
 * shown only when a price exists, opens BuyTicketActivity with the Ticket. All handlers look
 * tickets up by position in the list shared with ArrayAdapter.
 */
package com.mobile.tickit.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.activities.BuyTicketActivity;
import com.mobile.tickit.models.City;
import com.mobile.tickit.models.Ticket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SearchResultsArrayAdapter extends ArrayAdapter<Ticket> {

	private Context context;
	private final LayoutInflater inflater;
	
	private ArrayList<Ticket> mTicketsArrayList;
	
	public SearchResultsArrayAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<Ticket> objects) {
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		mTicketsArrayList = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		ViewHolder holder;

		if (resultView == null) {
			resultView = inflater.inflate(R.layout.search_result_item_layout, null);
			
			holder = new ViewHolder();
			
			holder.from = (TextView)resultView.findViewById(R.id.search_results_from_text_view);
			holder.toTextView = (TextView)resultView.findViewById(R.id.search_results_to_text_view);
			holder.price = (TextView)resultView.findViewById(R.id.search_results_price_text_view);
			
			holder.buttonBuy = (Button)resultView.findViewById(R.id.button_buy);
			
			holder.mondayButton = (Button)resultView.findViewById(R.id.button_monday);
			holder.tuesdayButton = (Button)resultView.findViewById(R.id.button_tuesday);
			holder.wednesdayButton = (Button)resultView.findViewById(R.id.button_wednesday);
			holder.thursdayButton = (Button)resultView.findViewById(R.id.button_thursday);
			holder.friButton = (Button)resultView.findViewById(R.id.button_friday);
			holder.saturdayButton = (Button)resultView.findViewById(R.id.button_saturday);
			holder.sundayButton = (Button)resultView.findViewById(R.id.button_sunday);
			
			// Added Monday first, so index 0 is Monday and index 6 is Sunday; the day loop below
			// relies on this order.
			holder.buttonsList = new ArrayList<Button>();
			holder.buttonsList.add(holder.mondayButton);
			holder.buttonsList.add(holder.tuesdayButton);
			holder.buttonsList.add(holder.wednesdayButton);
			holder.buttonsList.add(holder.thursdayButton);
			holder.buttonsList.add(holder.friButton);
			holder.buttonsList.add(holder.saturdayButton);
			holder.buttonsList.add(holder.sundayButton);
			
			resultView.setTag(holder);
		} else {
			holder = (ViewHolder)resultView.getTag();
		}
		
		Ticket ticket = mTicketsArrayList.get(position);

		holder.from.setText(ticket.getDepartureDate());
		holder.toTextView.setText(ticket.getArrivalDate());
		
		// A zero price means no fare: the row shows a dash, and the buy button is hidden so no
		// purchase can start.
		if (ticket.getPriceOneDirection() == 0) {
			holder.price.setText(" - ");
			holder.buttonBuy.setVisibility(View.GONE);
		} else {
			holder.buttonBuy.setVisibility(View.VISIBLE);
			holder.price.setText(String.valueOf(ticket.getPriceOneDirection()) + " лв");
			holder.buttonBuy.setOnClickListener(createBuyButtonOnClickListener(position));
		}
		
		// A recycled row may show another ticket's days and open details: reset them first.
		for (Button dayButton : holder.buttonsList) {
			dayButton.setBackgroundResource(R.drawable.days_of_week_off);
		}
		resultView.findViewById(R.id.search_results_hidden_linear_layout).setVisibility(View.GONE);

		// Days are numbered from 1 (Monday) to 7 (Sunday)
		for (int i = 0; i < ticket.getDaysOfWeek().size(); i++) {
			// Each value, minus one, indexes buttonsList, so values must stay between 1 and 7; for
			// example, day 3 lights index 2, the Wednesday button.
			holder.buttonsList.get(ticket.getDaysOfWeek().get(i) - 1).setBackgroundResource(R.drawable.days_of_week);
		}

		// The whole row toggles the panel; the listener finds the panel among the clicked view's
		// children.
		resultView.setOnClickListener(createViewOnClickListener(position));
		
		return resultView;
	}
	
	private View.OnClickListener createViewOnClickListener(final int position) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.search_results_hidden_linear_layout);
				
				// The panel's visibility is the only toggle state, so the carrier and route are
				// filled in again every time it opens.
				if (linearLayout.getVisibility() == View.GONE) {
					linearLayout.setVisibility(View.VISIBLE);

					TextView textViewCities = (TextView)v.findViewById(R.id.search_results_text_view_cities);
					TextView textViewCarrier = (TextView)v.findViewById(R.id.search_results_text_view_carrier);
					textViewCarrier.setText(mTicketsArrayList.get(position).getCarrier().getName());
					
					String road = "";
					
					int count = 0;
					
					// The route follows the iteration order of the map from getCitiesRoad, and its
					// Integer keys are not used. The count check keeps a dash from leading the
					// text, so cities A, B and C give "A - B - C".
					Iterator<Map.Entry<Integer,City>> iterator = mTicketsArrayList.get(position).getCitiesRoad().entrySet().iterator();
				    while (iterator.hasNext()) {
				        Map.Entry<Integer,City> pairs = iterator.next();
				        
				        if (count == 0) {
				        	road = pairs.getValue().getName();
				        } else {
				        	road = road + " - " + pairs.getValue().getName();
				        }
				        
				        count++;
				    }
					
					textViewCities.setText(road);
				} else {
					linearLayout.setVisibility(View.GONE);
				}
			}
		};
	}

	
	/**
	 * Attached only for rows with a non-zero price, since the button is hidden otherwise.
	 */
	private View.OnClickListener createBuyButtonOnClickListener(final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BuyTicketActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The Ticket is passed as a Serializable extra.
				intent.putExtra("ticket", mTicketsArrayList.get(position));
                context.startActivity(intent);
			}
		};
	}
	
	/**
	 * Child views of one result row, kept on the row's tag; buttonsList holds the seven day
	 * buttons in weekday order.
	 */
	private static final class ViewHolder {
		TextView from;
		TextView toTextView;
		TextView price;
		
		Button buttonBuy;
		
		Button mondayButton;
		Button tuesdayButton;
		Button wednesdayButton;
		Button thursdayButton;
		Button friButton;
		Button saturdayButton;
		Button sundayButton;
		
		ArrayList<Button> buttonsList;
	}

}
