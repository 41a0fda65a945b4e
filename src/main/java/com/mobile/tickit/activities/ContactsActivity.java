/*
 * Contact form that sends name, email, phone and message to the server as a JSON body. The send
 * button's listener checks that all four trimmed fields are non-empty before starting a background
 * task. The task disables the button, shows a blocking progress dialog, posts the JSON and reports
 * success only for HTTP 200. On success the user is sent to the search screen and this activity
 * finishes; on failure the button is re-enabled so the user can retry.
 */
package com.mobile.tickit.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity {
    private EditText mEditTextEmail;
    private EditText mEditTextPhone;
    private EditText mEditTextMessage;
    private EditText mEditTextName;
    private Button mButtonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        mEditTextEmail = (EditText) findViewById(R.id.activity_contacts_edit_text_email);
        mEditTextPhone = (EditText) findViewById(R.id.activity_contacts_edit_text_phone);
        mEditTextMessage = (EditText) findViewById(R.id.activity_contacts_edit_text_message);
        mEditTextName = (EditText) findViewById(R.id.activity_contacts_edit_text_name);
        mButtonSend = (Button) findViewById(R.id.activity_contacts_button_send);
        mButtonSend.setOnClickListener(sendButtonOnClickListener());
    }

    /**
     * Builds the send listener; any field that is blank after trimming, such as "   " in the phone
     * field, stops the request and shows the required-fields toast instead.
     */
    private View.OnClickListener sendButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((mEditTextEmail.getText().toString().trim().length() == 0) || (mEditTextMessage.getText().toString().trim().length() == 0)
                        || (mEditTextPhone.getText().toString().trim().length() == 0) || (mEditTextName.getText().toString().trim().length() == 0)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
                } else {
                    new SendMessageAsyncTask().execute();
                }
            }
        };
    }

    @Override
    public void initializeContentView() {
        setContentView(R.layout.activity_contacts_layout);
    }

    private class SendMessageAsyncTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mProgressDialog;

        public SendMessageAsyncTask() {
            mProgressDialog = new ProgressDialog(ContactsActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button here blocks a second submission while a request is in flight;
            // it is re-enabled only on failure, because success leaves the screen.
            mButtonSend.setClickable(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.registering));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Field values are read again here and trimmed, matching what the listener validated.
            String email = mEditTextEmail.getText().toString().trim();
            String message = mEditTextMessage.getText().toString().trim();
            String name = mEditTextName.getText().toString().trim();
            String phone = mEditTextPhone.getText().toString().trim();

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://travelco.example/api/v_1.0/login.php");

            // The body is a flat JSON object with the keys name, email, message and phone,
            // serialized as UTF-8 bytes below.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", name);
                jsonObject.put("email", email);
                jsonObject.put("message", message);
                jsonObject.put("phone", phone);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                httpPost.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
                HttpResponse response = httpclient.execute(httpPost);
                // The status is read before the body so both can be logged; only exactly 200
                // counts as sent, so a 201 or 302 response, for example, is treated as failure.
                int statusCode = response.getStatusLine().getStatusCode();
                String responseEntity = EntityUtils.toString(response.getEntity());

                Log.d("TRAVELCO", "result " + responseEntity);
                Log.d("TRAVELCO", "statusCode " + statusCode);
                return statusCode == HttpURLConnection.HTTP_OK;
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            // Reached after any network or protocol exception, which is reported the same way as a
            // non-200 status.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            // A false result keeps the user on the form with their input intact.
            if (!result) {
                mButtonSend.setClickable(true);
                Toast.makeText(getApplicationContext(), "Съобщението не беше изпратено", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.contact_send_information), Toast.LENGTH_SHORT).show();

            // Navigates to the search screen and finishes this activity so Back does not return to
            // the submitted form.
            Intent i = new Intent(getApplicationContext(), SearchActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContactsActivity.this.startActivity(i);
            ContactsActivity.this.finish();
        }
    }
}
