/*
 * Signs the user in against the server and records the result locally. The login button's listener
 * requires a non-blank email and password, then starts a background task. The task sends both as
 * encoded query parameters, reads an "id" field from the JSON reply and returns it, or -1 on any
 * failure. On the UI thread, a valid id is stored with the logged-in flag through
 * SharedPreferencesHelper before the search screen opens; otherwise the button is re-enabled and
 * an error toast is shown.
 */
package com.mobile.tickit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private Button mLoginButton;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private DrawerLayout mDrawerLayout;
    private TextView mSignUpTextView;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();
        mLoginButton = (Button) findViewById(R.id.activity_login_button_login);
        mLoginButton.setOnClickListener(createLoginButtonOnClickListener());
        mEditTextEmail = (EditText) findViewById(R.id.activity_login_edit_text_email);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edit_text_password);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Once attached, the window is switched to a 32-bit RGBA pixel format.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    private View.OnClickListener createLoginButtonOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked after trimming, so input of only spaces counts as empty
                // and no request is sent.
                if((mEditTextEmail.getText().toString().trim().length() == 0) ||
                        (mEditTextPassword.getText().toString().trim().length() == 0)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fill_all_the_information), Toast.LENGTH_SHORT).show();
                } else {
                    //start async task for login
                    new LoginAsyncTask().execute();
                }
            }
        };
    }

    @Override
    public void initializeContentView() {
        setContentView(R.layout.login_activity_layout);
    }

    private class LoginAsyncTask extends AsyncTask<String, Void, Integer> {
        private ProgressDialog mProgressDialog;

        public LoginAsyncTask() {
            mProgressDialog = new ProgressDialog(LoginActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clicks stay blocked until onPostExecute, which re-enables the button only on
            // failure.
            mLoginButton.setClickable(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.logging_in));
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Values are trimmed, so surrounding spaces in the password are not sent.
            String email = mEditTextEmail.getText().toString().trim();
            String password = mEditTextPassword.getText().toString().trim();

            HttpClient httpclient = new DefaultHttpClient();

            try {
                // Query values are encoded so that special characters cannot alter the request
                HttpGet httpGet = new HttpGet("https://travelco.example/api/v_1.0/login.php?email=" + URLEncoder.encode(email, "UTF-8")
                        + "&password=" + URLEncoder.encode(password, "UTF-8"));
                HttpResponse response = httpclient.execute(httpGet);
                String json = EntityUtils.toString(response.getEntity());
                // The reply must be a JSON object with an integer "id"; a missing or non-numeric
                // id throws JSONException and yields -1.
                return new JSONObject(json).getInt("id");
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (IOException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on every path, including after a successful
                // return.
                httpclient.getConnectionManager().shutdown();
            }
            // -1 doubles as the failure marker, so a server id of -1 would also be treated as a
            // failed login.
            return -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDialog.dismiss();

            if(result != -1) {
                // The logged-in flag and user id are written before navigating, so later screens
                // can read them; AwaitingOrders, for example, puts this id in its orders query.
                SharedPreferencesHelper.setUserLogged(getApplicationContext(), true);
                SharedPreferencesHelper.setUserId(getApplicationContext(), result);
                Toast.makeText(getApplicationContext(), getString(R.string.on_successfull_log_in), Toast.LENGTH_SHORT).show();

                // CLEAR_TOP with NEW_TASK removes screens above an existing search screen, and
                // finish drops the login screen from the back stack.
                Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginActivity.this.startActivity(i);
                LoginActivity.this.finish();
            } else {
                mLoginButton.setClickable(true);
                // The soft keyboard is closed through the password field's window token before the
                // error toast appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextPassword.getWindowToken(), 0);
                Toast.makeText(getApplicationContext(), getString(R.string.incorrect_email_or_password), Toast.LENGTH_LONG).show();
            }
        }
    }
}
