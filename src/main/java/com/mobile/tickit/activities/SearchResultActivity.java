/*
 * Shows the tickets found between the two cities passed in by SearchActivity. onCreate reads the
 * City extras, shows their names and binds an adapter to an empty list. It then starts
 * SearchResultsAsyncTask, which shows a blocking progress dialog, fetches a JSON array for the two
 * city ids and turns each element into a Ticket on a background thread. Back on the main thread,
 * onPostExecute copies those tickets into the shared list and either refreshes the list view or
 * shows the no-results text.
 */
package com.mobile.tickit.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.SearchResultsArrayAdapter;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.models.Carrier;
import com.mobile.tickit.models.City;
import com.mobile.tickit.models.Ticket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    /**
     * Tag for the error logs in the task. Other log calls use a fixed "TICKETS" tag instead.
     */
    private final String TAG = this.getClass().getSimpleName();

    private ArrayList<Ticket> list;

    private City mCityFrom;
    private City mCityTo;
    private SearchResultsArrayAdapter mAdapter;
    private ListView mSearchResultsListView;

    private TextView mTextViewFrom, mTextViewTo;
    private TextView mTextViewNoResults;

    private LinearLayout mLinearLayoutHiddenCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        Intent intent = this.getIntent();
        // The activity must be started with both extras. The names are used straight away and the
        // ids are used in the request.
        mCityFrom = (City) intent.getSerializableExtra("from_direction");
        mCityTo = (City) intent.getSerializableExtra("to_direction");

        mSearchResultsListView = (ListView) this.findViewById(R.id.search_results);

        mTextViewFrom = (TextView) this.findViewById(R.id.text_view_from);
        mTextViewTo = (TextView) this.findViewById(R.id.text_view_to);

        mTextViewNoResults = (TextView) this.findViewById(R.id.text_view_no_results_found);

        mTextViewFrom.setText(mCityFrom.getName());
        mTextViewTo.setText(mCityTo.getName());

        list = new ArrayList<Ticket>();
        // The adapter holds this same list. The task appends its tickets in onPostExecute, on the
        // main thread, and they appear after notifyDataSetChanged.
        mAdapter = new SearchResultsArrayAdapter(getApplicationContext(),
                R.layout.search_result_item_layout, R.id.menu_item_text_view, list);
        mSearchResultsListView.setAdapter(mAdapter);

        mLinearLayoutHiddenCities = (LinearLayout) this.findViewById(R.id.search_results_hidden_linear_layout);

        // The task reads mCityFrom, mCityTo, list and mAdapter, so it is started only after all of
        // them are set.
        new SearchResultsAsyncTask().execute();
    }

    @Override
    public void initializeContentView() {
        this.setContentView(R.layout.search_result_activity_layout);
    }

    private class SearchResultsAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created with the activity as context when the task object is built, before execute.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(SearchResultActivity.this);
        /**
         * Filled only on the background thread. It is handed over to list in onPostExecute, so the
         * adapter's list is never changed off the main thread.
         */
        private ArrayList<Ticket> mLoadedTickets = new ArrayList<Ticket>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user and stays up until onPostExecute.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.searching));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // The query carries only the two city ids, for example from=3&to=7.
            HttpGet httpGet = new HttpGet("https://api.tickets.example/api/v_1.0/search.php?from=" + mCityFrom.getId() +
                    "&to=" + mCityTo.getId());
            JSONArray jArray;
            try {
                HttpResponse response = httpClient.execute(httpGet);
                String result = EntityUtils.toString(response.getEntity());
                // The body must be a JSON array of objects, and each element yields at most one
                // ticket.
                jArray = new JSONArray(result);
                for(int i = 0; i<jArray.length(); i++){
                    JSONObject jo = (JSONObject) jArray.get(i);
                    Ticket ticket = new Ticket();
                    // A missing required key here throws JSONException, which ends the whole loop.
                    // Tickets already added to mLoadedTickets are still shown.
                    ticket.setArrivalDate(jo.getString("arrive"));
                    ticket.setDepartureDate(jo.getString("depart"));
                    Log.d("TICKETS", "arrive " + ticket.getArrivalDate());
                    Log.d("TICKETS", "departure " + ticket.getDepartureDate());
                    ticket.setFromDestination(mCityFrom);
                    ticket.setToDestination(mCityTo);
                    ticket.setSid(jo.getInt("ssid"));
                    try {
                        // courseid arrives as a string. If it is missing or not numeric, the error
                        // is ignored and the course id is left unset.
                        ticket.setCourseId(Integer.valueOf(jo.getString("courseid")));
                    }catch (Exception e){}
                    Carrier carrier = new Carrier();
                    carrier.setId(jo.getInt("carrier_id"));
                    carrier.setName(jo.getString("carrier_name"));
                    ticket.setCarrier(carrier);
                    String days = jo.getString("days");
                    // Keeps only the digits. For example, "1, 3, 5" becomes "135", and each digit
                    // is later added as one day.
                    days = days.replaceAll("\\D+", "");
                    JSONArray places = jo.getJSONArray("places");
                    JSONArray places_ids = jo.getJSONArray("places_id");

                    String placesIds = jo.getString("cities_ids");
                    // Splits on runs of non-digits, so "12,45" gives the ids 12 and 45.
                    String[] str = placesIds.split("\\D+");
                    // Insertion order keeps the cities in the order listed in cities_ids.
                    LinkedHashMap<Integer, City> cities = new LinkedHashMap<Integer, City>();
                    for(String st : str) {
                        City city = new City();
                        city.setId(Integer.valueOf(st));
                        cities.put(Integer.valueOf(st), city);
                    }
                    Log.d("TICKETS", "places_ids " + places_ids.length());
                    Log.d("TICKETS", "places " + places.length());

                    // places and places_id are read as parallel arrays: the j-th id names the j-th
                    // place, and the loop length comes from places. Each entry must be a string
                    // for the casts.
                    for (int j = 0; j < places.length(); j++){
                        String id = (String) places_ids.get(j);
                        String name = (String) places.get(j);
                        try {
                        Log.d("TICKETS", "id " + id + " name " + name);
                        // If the id is not in cities, get returns null. The resulting exception is
                        // logged and that city keeps no name.
                        cities.get(Integer.valueOf(id)).setName(name);
                        }catch (Exception e){
                            Log.d("TICKETS", "EXCEPTION!!! " + e);
                        }
                    }
                    ticket.setCitiesRoad(cities);
                    Log.d("TICKETS", "ticket " + ticket.getCitiesRoad());
                    for (int k = 0; k < days.length(); k++){
                        // Converts each digit character to its value, for example '3' - '0' = 3.
                        ticket.getDaysOfWeek().add(Integer.valueOf(days.charAt(k) - '0'));
                    }
                    try{
                        double price = 0;
                        // isNull is also true for a missing key, so both a missing and a null
                        // price give 0.
                        if(!jo.isNull("price_one_direction")) {
                            price = jo.getDouble("price_one_direction");
                        }
                        ticket.setPriceOneDirection(price);
                        ticket.setPriceTwoDirections(jo.getString("price_two_directions"));

                        // The ticket is added only after both prices are set. A failure in this
                        // block drops just this ticket and moves on to the next element.
                        mLoadedTickets.add(ticket);
                    }catch (Exception e){Log.d("TICKETS", "exception " + e);};

                }
                // Both paths return false. onPostExecute decides by the list size, not by this
                // flag.
                return false;
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (IOException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mProgressDialog.dismiss();
            list.addAll(mLoadedTickets);
            // An empty list shows the no-results text and leaves the list view empty.
            if(list.size() == 0) {
                mTextViewNoResults.setVisibility(View.VISIBLE);
            } else {
                // The adapter holds the same list object, so this redraw shows the tickets just
                // added.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
