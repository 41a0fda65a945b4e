/*
 * Shows a user's orders with price, route, state label, ticket count, id and creation and
 * departure dates, plus one action button whose role depends on the order state. An order waiting
 * for payment opens a payment page in a WebView inside a dialog. An order awaiting approval sends
 * a cancel request through CancelOrderTask, which on success marks that same Order as refused and
 * redraws the list. State codes become text through ordersMap, which the constructor builds once
 * from string resources.
 */
package com.mobile.tickit.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.helpers.Constants;
import com.mobile.tickit.models.Order;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OrdersArrayAdapter extends ArrayAdapter<Order> {

	private ArrayList<Order> mOrdersArrayList;
	/**
	 * Maps each Constants order-state code to its label; a code not put here makes get return null
	 * for that row's state text.
	 */
	private HashMap<Integer, String> ordersMap;
	
	/**
	 * The payment dialog and its WebView are built on this activity, because an AlertDialog needs
	 * an activity context.
	 */
	private Activity mActivity;
	
	private final LayoutInflater inflater;
	private Context context;
	
	private SimpleDateFormat mDateFormat;
	
	public OrdersArrayAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<Order> objects, Activity activity) {
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		mOrdersArrayList = objects;
		
		ordersMap = new HashMap<Integer, String>();
		
		ordersMap.put(Constants.ORDER_STATE_REFUSED, context.getString(R.string.order_state_refused));
		ordersMap.put(Constants.ORDER_STATE_BEGINNING, context.getString(R.string.order_state_beginning));
		ordersMap.put(Constants.ORDER_STATE_WAITING_FOR_PAYMENT, context.getString(R.string.order_state_waiting_for_payment));
		ordersMap.put(Constants.ORDER_STATE_PAYED, context.getString(R.string.order_state_payed));
		ordersMap.put(Constants.ORDER_STATE_EXPIRED_PAYMENT, context.getString(R.string.order_state_expired_payment));
		ordersMap.put(Constants.ORDER_STATE_AWAITING_APPROVAL, context.getString(R.string.order_state_awaiting_approval));
		
		mActivity = activity;
		
		// One formatter serves every row and both dates: day-month-two-digit-year, then 24-hour
		// hours and minutes.
		mDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		ViewHolder holder;

		// The holder keeps the looked-up child views on the row's tag, so a recycled row skips
		// findViewById.
		if (resultView == null) {
			resultView = inflater.inflate(R.layout.order_item_layout, null);
			
			holder = new ViewHolder();
			
			holder.orderPrice = (TextView)resultView.findViewById(R.id.order_item_text_view_price);
			holder.orderDepartureDate = (TextView)resultView.findViewById(R.id.order_item_text_view_departure_date);
			holder.orderDestination = (TextView)resultView.findViewById(R.id.order_item_text_view_destination);
			holder.orderId = (TextView)resultView.findViewById(R.id.order_item_text_view_order_id);
			holder.orderState = (TextView)resultView.findViewById(R.id.order_item_text_view_order_state);
			holder.orderTicketCount = (TextView)resultView.findViewById(R.id.order_item_text_view_tickets_count);
			holder.ordersDate = (TextView)resultView.findViewById(R.id.order_item_text_view_orders_date);
			holder.orderBuy = (Button)resultView.findViewById(R.id.activity_order_buy_button);
			
			resultView.setTag(holder);
		} else {
			holder = (ViewHolder)resultView.getTag();
		}

		// Kept final so the click listeners below can capture it; they act on this exact Order
		// object, not on a copy.
		final Order order = mOrdersArrayList.get(position);
		
		holder.orderPrice.setText(String.valueOf(order.getPrice()) + " лева");
		holder.orderDestination.setText(order.getCityFrom() + " / " + order.getCityTo());
		holder.orderState.setText(ordersMap.get(order.getState()));
		holder.orderTicketCount.setText(String.valueOf(order.getTicketsCount()));
		holder.orderId.setText("#" + String.valueOf(order.getId()));
		holder.orderDepartureDate.setText(mDateFormat.format(order.getDepartureDate()));
		holder.ordersDate.setText(mDateFormat.format(order.getCreatedAtDate()));
		
		final String order_id = String.valueOf(order.getId());
		
		// State 1 gets a buy action and state 10 gets a refuse action. Any other state hides the
		// button, which a recycled row may still show.
		if (order.getState() == Constants.ORDER_STATE_WAITING_FOR_PAYMENT) {
			holder.orderBuy.setVisibility(View.VISIBLE);
			holder.orderBuy.setText(context.getString(R.string.buy));
			holder.orderBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

			        alert.setTitle("Купи билет");
			        final WebView wv = new WebView(mActivity);
			        wv.loadUrl("https:\\gate.borica.bg/boreps/registerTransaction?eBorica=MTAyMDE0MDkyNjAyMjA1NTAwMDAwMDAxMjMwMDc5MDEwMTIwNTE0ICAgICAgICAgICAgT3JkZXIgZnJvbSBTdGlnbmkuYmcgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICBCRzEuMJPBTs7MqRk41nMd3et9qUthM%2FgilSPNqBH%2B3MLGJySucXMTllNMgAuCkYnWDMcOwBCvRGvesH7FEmPCTClimrbZBHiOr%2FctF7l0BluDdp0Eun1JFWZtedXANV4qgffy%2BgVhqRax6KTNxp6lDwxkJQ%2Fo6lZ1rsADVUtgMp6GRtuO");
			        
			        // Loading each link in the same view and returning true keeps navigation
			        // inside the dialog instead of passing it to a browser app.
			        wv.setWebViewClient(new WebViewClient() {
			            @Override
			            public boolean shouldOverrideUrlLoading(WebView view, String url) {
			                view.loadUrl(url);

			                return true;
			            }
			        });

			        alert.setView(wv);
			        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			            }
			        });
			        alert.show();
				}
			});
		} else if (order.getState() == Constants.ORDER_STATE_AWAITING_APPROVAL) {
			holder.orderBuy.setVisibility(View.VISIBLE);
			holder.orderBuy.setText(context.getString(R.string.refuse));
			holder.orderBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The id goes to doInBackground as the task parameter, while the Order goes to
					// the constructor so onPostExecute can change its state.
					new CancelOrderTask(order).execute(order_id);
				}
			});
		} else {
			holder.orderBuy.setVisibility(View.GONE);
		}
		
		return resultView;
	}
	
	/**
	 * Posts the order id to the cancel endpoint in the background and reports whether the server
	 * answered 200; the response body is only logged.
	 */
	private class CancelOrderTask extends AsyncTask<String, Void, Boolean> {
		private Order mOrder;

		public CancelOrderTask(Order order) {
			mOrder = order;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// With no parameter, no request is made and the task reports false.
			if (params.length > 0) {
				HttpClient httpClient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost("https://bus-tickets.example/api/v_1.0/cancel_order.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("order_id", params[0]));

				try {
					// The id is sent as order_id in a URL-encoded form body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				try {
					HttpResponse response = httpClient.execute(httppost);

					String result = EntityUtils.toString(response.getEntity());

					Log.d("BUS_TICKETS", "result " + result);
					// Success depends only on the status code, so a 200 reply counts as cancelled
					// whatever its body says.
					return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
				} catch (ClientProtocolException e) {

				} catch (IOException e) {

				}
			}

			// No order id, or the request failed.
			return false;
		}

		@Override
		
		protected void onPostExecute(Boolean result) {
			// This redraws the rows from the same Order objects, the cancelled one as refused.
			if (result) {
				mOrder.setState(Constants.ORDER_STATE_REFUSED);
			} else {
				Toast.makeText(context, "Поръчката не беше отказана", Toast.LENGTH_SHORT).show();
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Child views of one order row, created once per inflated row and reused through the view's
	 * tag.
	 */
	private static final class ViewHolder {
		TextView orderPrice;
		TextView orderDepartureDate;
		TextView orderDestination;
		TextView orderId;
		TextView orderState;
		TextView orderTicketCount;
		TextView ordersDate;
		
		Button orderBuy;
	}

}
