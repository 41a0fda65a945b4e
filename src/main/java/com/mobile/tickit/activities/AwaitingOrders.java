/*
 * Loads the signed-in user's orders from the server and lists them. onCreate binds an adapter to
 * an initially empty list and starts a background task. The task reads the stored user id, fetches
 * a JSON array and turns each entry into an Order. Back on the UI thread, it appends the results
 * to the shared list and refreshes the adapter. The list field belongs to the activity and is
 * changed only in onPostExecute.
 */
package com.mobile.tickit.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.OrdersArrayAdapter;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.Order;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwaitingOrders extends BaseActivity {
    private ListView mOrderListView;
    /**
     * Backing list shared with the adapter; it must stay the same instance so that addAll plus
     * notifyDataSetChanged updates the view.
     */
    private ArrayList<Order> mOrdersList;
    private OrdersArrayAdapter mOrdersArrayAdapter;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();
        mOrdersList = new ArrayList<>();
        mOrdersArrayAdapter = new OrdersArrayAdapter(getApplicationContext(),
            R.layout.order_item_layout, R.id.menu_item_text_view,
            mOrdersList, this);

        mOrderListView = (ListView) findViewById(R.id.order_search_results);
        mOrderListView.setAdapter(mOrdersArrayAdapter);
        TextView textView = (TextView) findViewById(R.id.order_acitivity_header_text_view);
        textView.setText(getString(R.string.orders));
        // Started last so the adapter and list already exist when onPostExecute appends to them.
        new OrderAsyncTask().execute();
    }

    @Override
    public void initializeContentView() {
        setContentView(R.layout.activity_orders_layout);
    }

    private class OrderAsyncTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog mProgressDialog;
        /**
         * Orders parsed off the UI thread collect here first and reach mOrdersList only in
         * onPostExecute, so the adapter's list is not touched from the background thread.
         */
        private ArrayList<Order> mLoadedOrders = new ArrayList<>();

        public OrderAsyncTask() {
            mProgressDialog = new ProgressDialog(AwaitingOrders.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The user id from shared preferences is placed into the query string as client_id.
            int userId = SharedPreferencesHelper.getUserId(getApplicationContext());

            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://travelco.example/api/v_1.0/orders.php?client_id=" + userId + "&orders=1");
            // The pattern expects a date, a 24-hour time and a numeric zone offset such as +0200;
            // text in any other shape throws ParseException.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ");

            try {
                HttpResponse response = httpclient.execute(httpGet);
                String json = EntityUtils.toString(response.getEntity());

                JSONArray array = new JSONArray(json);
                Log.d("TRAVELCO", "array.length() " + array.length());

                for(int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = (JSONObject) array.get(i);

                    // Entries whose created_at reads as the text "null" are skipped, so they never
                    // reach the list.
                    if(!jsonObject.getString("created_at").equals("null")) {
                        Order order = new Order();
                        order.setId(jsonObject.getInt("order_id"));
                        order.setCityFrom(jsonObject.getString("city_from"));
                        order.setCityTo(jsonObject.getString("city_to"));
                        order.setCount(jsonObject.getInt("count"));
                        order.setPrice(jsonObject.getDouble("price"));
                        order.setState(jsonObject.getInt("state"));
                        order.setTicketsCount(jsonObject.getInt("tickets_count"));
                        // Both timestamps are parsed with the same pattern; a bad value in either
                        // one ends the whole loop through ParseException.
                        order.setCreatedAtDate(format.parse(jsonObject.getString("created_at")));
                        order.setDepartureDate(format.parse(jsonObject.getString("depart_date")));

                        mLoadedOrders.add(order);
                    }
                }
                // 0 marks success; every caught exception falls through to -1.
                return 0;
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (IOException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDialog.dismiss();
            // This runs even on -1, so orders parsed before an exception are still shown alongside
            // the failure toast; for example, if the third of five entries has a malformed
            // depart_date, the first two appear.
            mOrdersList.addAll(mLoadedOrders);
            mOrdersArrayAdapter.notifyDataSetChanged();
            if (result == -1) {
                Toast.makeText(getApplicationContext(), "Поръчките не бяха заредени", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
