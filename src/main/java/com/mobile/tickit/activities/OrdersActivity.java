/*
 * Lists the signed-in user's orders. onCreate binds an OrdersArrayAdapter to mOrdersList and
 * starts OrderAsyncTask, which fetches the orders for the stored user id off the UI thread and
 * parses them into its own list. onPostExecute then copies them into mOrdersList and notifies the
 * adapter, so the list the adapter reads changes only on the UI thread. Orders parsed before an
 * error are still shown, together with a failure toast.
 */
package com.mobile.tickit.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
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

public class OrdersActivity extends BaseActivity
{
    private final String TAG = getClass().getSimpleName();
    private ListView mOrderListView;
    private OrdersArrayAdapter mOrdersArrayAdapter;
    /**
     * Backing list handed to the adapter; it is filled only in onPostExecute.
     */
    private ArrayList<Order> mOrdersList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        // Created before the adapter, since the adapter receives this same list instance.
        mOrdersList = new ArrayList<Order>();
        mOrdersArrayAdapter = new OrdersArrayAdapter(getApplicationContext(), R.layout.order_item_layout, R.id.menu_item_text_view, mOrdersList, this);
        mOrderListView = (ListView)this.findViewById(R.id.order_search_results);
        mOrderListView.setAdapter(mOrdersArrayAdapter);

        (new OrderAsyncTask()).execute();
    }

    @Override
    public void initializeContentView()
    {
        this.setContentView(R.layout.activity_orders_layout);
    }

    private class OrderAsyncTask extends AsyncTask<String, Void, Integer>
    {
        private ProgressDialog mProgressDialog;
        /**
         * Filled in the background and kept apart from mOrdersList so the adapter's data is not
         * touched off the UI thread.
         */
        private ArrayList<Order> mLoadedOrders = new ArrayList<Order>();

        public OrderAsyncTask()
        {
            mProgressDialog = new ProgressDialog(OrdersActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(OrdersActivity.this.getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            int userId = SharedPreferencesHelper.getUserId(OrdersActivity.this.getApplicationContext());

            HttpClient httpClient = new DefaultHttpClient();

            // Requests this client's orders with the state parameter fixed at 0.
            HttpGet httpGet = new HttpGet("http://tickit.example/api/v_1.0/orders.php?client_id=" + userId + "&state=0");

            try
            {
                HttpResponse response = httpClient.execute(httpGet);
                String result = EntityUtils.toString(response.getEntity());
                // The reply must be a JSON array; any other shape throws JSONException.
                JSONArray orders = new JSONArray(result);

                // Pattern for both order dates: 24-hour time followed by a zone offset such as
                // +0200.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZ");

                for(int i = 0; i < orders.length(); i++)
                {
                    JSONObject orderJsonObject = (JSONObject)orders.get(i);
                    // Skips entries whose created_at is JSON null, which getString returns as the
                    // text "null".
                    if(orderJsonObject.getString("created_at").equals("null"))
                    {
                        continue;
                    }

                    Order order = new Order();
                    order.setId(orderJsonObject.getInt("order_id"));
                    order.setCityFrom(orderJsonObject.getString("city_from"));
                    order.setCityTo(orderJsonObject.getString("city_to"));
                    order.setCount(orderJsonObject.getInt("count"));
                    order.setPrice(orderJsonObject.getDouble("price"));
                    order.setState(orderJsonObject.getInt("state"));
                    order.setTicketsCount(orderJsonObject.getInt("tickets_count"));
                    // A date in another shape throws ParseException and ends the loop; orders
                    // added before it stay in mLoadedOrders and are still shown.
                    order.setCreatedAtDate(dateFormat.parse(orderJsonObject.getString("created_at")));
                    order.setDepartureDate(dateFormat.parse(orderJsonObject.getString("depart_date")));
                    mLoadedOrders.add(order);
                }

                // 0 marks success and -1 marks failure; onPostExecute checks only for -1.
                return 0;
            }
            catch (ClientProtocolException e)
            {
                Log.e(TAG, "Error while sending POST data", e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error while sending POST data", e);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            mProgressDialog.dismiss();
            // Appends rather than replaces, so orders from a failed run are appended as well.
            mOrdersList.addAll(mLoadedOrders);
            mOrdersArrayAdapter.notifyDataSetChanged();
            // The failure toast appears after any partial list has been shown.
            if (result == -1)
            {
                Toast.makeText(getApplicationContext(), "Поръчките не бяха заредени", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
