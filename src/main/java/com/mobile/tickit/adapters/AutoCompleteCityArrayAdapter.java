/*
 * Backs a city autocomplete list that fills itself from a web service as the user types. The
 * filter's worker-thread pass sends the typed text as the q parameter of an HTTP GET, groups the
 * JSON entries by their category field, and flattens them into one header row per category
 * followed by one selectable row per city. publishResults swaps that list into mItems on the UI
 * thread. getCount, getItem, getView and isEnabled read mItems rather than ArrayAdapter's own
 * storage, which the constructor leaves empty. Each Item draws its own row and reports its own
 * view type, so headers and cities are recycled separately.
 */
package com.mobile.tickit.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mobile.tickit.models.City;
import com.mobile.tickit.models.Header;
import com.mobile.tickit.models.Item;
import com.mobile.tickit.models.ListItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteCityArrayAdapter extends ArrayAdapter<Item>{
	
	private final String TAG = AutoCompleteCityArrayAdapter.class.getSimpleName();
	
	/**
	 * Current rows, replaced as a whole by each published result that carries values; it stays
	 * null until the first such result arrives.
	 */
	private ArrayList<Item> mItems;
	private LayoutInflater mInflater;
	
	Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a row is chosen, the text put into the field is that row's getText value.
            return ((Item)resultValue).getText();
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // This runs on the worker thread, so the fetched list is only handed on here;
                // publishResults stores it in mItems on the UI thread. A null constraint leaves
                // mItems as it was and reports zero results.
                ArrayList<Item> items = autocomplete(constraint.toString());
                filterResults.values = items;
                filterResults.count = items.size();
            }
                Log.d("BUS_TICKETS", "constraint " + constraint);
            return filterResults;
        }
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            Log.d("BUS_TICKETS", "constraint !234" + constraint);
            Log.d("BUS_TICKETS", "results !234" + results);
            // A non-null list replaces mItems even when it is empty, and count then picks redraw
            // or invalidate. So an empty reply, including one from a failed request, clears the
            // suggestions, while a null constraint keeps the old rows but still invalidates.
            if (results != null && results.values != null) {
                mItems = (ArrayList<Item>) results.values;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    };
    
    /**
     * The ordinals are the view-type numbers, LIST_ITEM 0 and HEADER_ITEM 1. Item.getViewType has
     * to return one of these, because getViewTypeCount reports two types and isEnabled compares
     * against LIST_ITEM's ordinal.
     */
    public static enum RowType {
    	LIST_ITEM, HEADER_ITEM
    }

	public AutoCompleteCityArrayAdapter(Context context) {
		// Resource id 0 is passed because ArrayAdapter never inflates rows here; each Item builds
		// its own view from mInflater.
		super(context, 0);
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {	
		return mItems.size();
	}

	@Override
	public Item getItem(int index) {
		return mItems.get(index);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }
	
	@Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView);
	}

	@Override
	public boolean isEnabled(int position) {
        // Only city rows can be selected; header rows report a different view type and are
        // disabled, so a category label can't be picked.
        return getItem(position).getViewType() == RowType.LIST_ITEM.ordinal();
	}

	@Override
    public Filter getFilter() {
        return nameFilter;
    }
	
    /**
     * Flattens the grouped cities into display order: each category gives one Header, then its
     * cities as ListItems carrying name and id. For example, two cities in one category and one in
     * another produce five entries. Category order follows HashMap iteration and is not fixed.
     */
    private ArrayList<Item> autocomplete(String constraint) {
    	
    	HashMap<String, List<City>> cities = getCities(constraint);
    	
    	ArrayList<Item> items = new ArrayList<Item>();
    	
    	for (String category : cities.keySet()) {
    		items.add(new Header(category));
    		
    		for (City city : cities.get(category)) {
    			items.add(new ListItem(city.getName(), city.getId()));
    		}
    	}
    	
    	Log.d(TAG, String.valueOf(items.size()));
    	
    	return items;
    }
    
    /**
     * Makes a blocking network call, so it runs off the UI thread, as performFiltering does. Each
     * top-level value in the JSON reply is an object with catalogueid, name and category, and the
     * top-level keys themselves are not used. A non-200 status, a network error or bad JSON is
     * logged, and the method returns whatever was grouped before the failure: possibly an empty
     * map, never null.
     */
    private HashMap<String, List<City>> getCities(String constraint) {
    	HashMap<String, List<City>> citiesMap = new HashMap<String, List<City>>();

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet("https://bus-tickets.example/locations/json.html?q=" + Uri.encode(constraint));
		
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode == HttpURLConnection.HTTP_OK) {
                final String response_string = EntityUtils.toString(response.getEntity());
                JSONObject result = new JSONObject(response_string);
                Log.d(TAG, result.toString());
                
                @SuppressWarnings("unchecked")
                Iterator<String> citiesIterator = result.keys();
                
                while (citiesIterator.hasNext()) {
                	String key = citiesIterator.next();
                	JSONObject cityJSON = result.getJSONObject(key);
                                        
                	City city = new City();
                	city.setId(cityJSON.getInt("catalogueid"));
                	city.setName(cityJSON.getString("name"));
                	city.setCategory(cityJSON.getString("category"));
                	
                	List<City> cities = citiesMap.get(city.getCategory());
                	
                	if (cities == null) {
                		cities = new ArrayList<City>();
                		citiesMap.put(city.getCategory(), cities);
                	}
                	
                	cities.add(city);
                }
                
            } else {
            	Log.w(TAG, "Unexpected status code: " + statusCode);
            }
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error while fetching cities data", e);
		} catch (JSONException e) {
			Log.e(TAG, "Error while fetching cities data", e);
		} catch (IOException e) {
			Log.e(TAG, "Error while fetching cities data", e);
		} finally {
			// Shutting down the connection manager in finally releases the client's connections on
			// every path, including after an exception.
			httpClient.getConnectionManager().shutdown();
		}
    	
		return citiesMap;
    }
}
