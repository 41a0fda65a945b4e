/*
 * Lets the user pick a departure and a destination city from two autocomplete fields and, once
 * both are valid, opens SearchResultActivity with the two chosen City objects. Each field has its
 * own adapter, and a click on a suggestion stores the matching City in mCityFrom or mCityTo. The
 * reach button then checks that both fields are filled and that each stored City's name still
 * equals the field text. Separately, onCreate starts a background POST whose result is only
 * written to the log.
 */
package com.mobile.tickit.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.AutoCompleteCityArrayAdapter;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.models.City;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Null until the user taps a suggestion in the "from" field, and replaced by a new City on
     * every later tap.
     */
    private City mCityFrom;
    private City mCityTo;

    private AutoCompleteTextView mFromAutoTextView;
    private AutoCompleteTextView mToAutoTextView;

    private AutoCompleteCityArrayAdapter mFromAdapter;
    private AutoCompleteCityArrayAdapter mToAdapter;

    private Button mReachButton;
    private Button mAddLocation;

    private LinearLayout mLinearLayoutFrom;

    @Override
    public void initializeContentView() {
        this.setContentView(R.layout.search_activity_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        // Each field gets its own adapter, so the click listeners can look up the tapped position
        // in the right one.
        mFromAdapter = new AutoCompleteCityArrayAdapter(this);
        mToAdapter = new AutoCompleteCityArrayAdapter(this);

        mFromAutoTextView = (AutoCompleteTextView) this.findViewById(R.id.edit_text_from);
        mToAutoTextView = (AutoCompleteTextView) this.findViewById(R.id.edit_text_to);

        mFromAutoTextView.setAdapter(mFromAdapter);
        // Suggestions appear only once at least two characters are typed.
        mFromAutoTextView.setThreshold(2);
        mFromAutoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id and name are copied from the tapped adapter item into a new City, which
                // is what gets passed on to the next screen.
                mCityFrom = new City();
                mCityFrom.setId(mFromAdapter.getItem(position).getId());
                mCityFrom.setName(mFromAdapter.getItem(position).getText());
            }
        });
        mToAutoTextView.setAdapter(mToAdapter);
        mToAutoTextView.setThreshold(2);
        mToAutoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCityTo = new City();
                mCityTo.setId(mToAdapter.getItem(position).getId());
                mCityTo.setName(mToAdapter.getItem(position).getText());
            }
        });

        // find the buttons in xml layout
        mReachButton = (Button) this.findViewById(R.id.button_reach_button);
        mReachButton.setOnClickListener(buttonReachListener);

        mAddLocation = (Button) this.findViewById(R.id.button_add_location);
        mAddLocation.setOnClickListener(createAddLocationOnClickListener());

        mLinearLayoutFrom = (LinearLayout) this.findViewById(R.id.linear_layout_from);

        // Runs on every creation of this screen and does not affect the form. Its result only
        // reaches the log.
        new TestRequestAsyncTask().execute();

    }

    View.OnClickListener buttonReachListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure: empty "from", then empty "to",
            // then selection mismatch.
            if(mFromAutoTextView.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_from_destination), Toast.LENGTH_SHORT).show();
            } else if(mToAutoTextView.getText().toString().length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.enter_to_destination), Toast.LENGTH_SHORT).show();
            } else if(mCityFrom == null || mCityTo == null
                    || !mCityFrom.getName().equals(mFromAutoTextView.getText().toString())
                    || !mCityTo.getName().equals(mToAutoTextView.getText().toString())) {
                Toast.makeText(getApplicationContext(), getString(R.string.select_city_from), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                // City is sent as an extra and read back with getSerializableExtra, so these keys
                // must match the ones SearchResultActivity reads.
                intent.putExtra("from_direction", mCityFrom);
                intent.putExtra("to_direction", mCityTo);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener createAddLocationOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Sends a test request to the server and logs the returned page.
     */
    private class TestRequestAsyncTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // Sends a form-encoded POST with a single "page" field.
            HttpPost httppost = new HttpPost("https://api.tickets.example/api/v_1.0/test_1.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("page", "12345"));
            try {
                // If encoding fails, the stack trace is printed and the request is still sent.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String page;
            try {
                HttpResponse response = httpClient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity());
                Log.d("TICKETS", "result " + result);
                // The whole body must be one JSON object with a "page" key. A missing key throws
                // JSONException, and the method returns -1.
                JSONObject jObject = new JSONObject(result);
                page = jObject.getString("page");
                Log.d("TICKETS", "page " + page);
                // 1 means the response was read and parsed. Every caught failure falls through to
                // -1.
                return 1;
            } catch (ClientProtocolException e) {}
            catch (IOException e) {}
            catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        protected void onPostExecute(final Integer success) {

        }
    }
}
