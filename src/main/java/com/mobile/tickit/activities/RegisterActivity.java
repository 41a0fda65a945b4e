/*
 * Registers a new account. The register button's listener checks, in order, that both terms boxes
 * are ticked, that the two password fields match, and that email, names and mobile are not blank;
 * it shows a toast for the first check that fails and otherwise starts RegisterAsyncTask. The task
 * sends the form as GET query parameters and returns true when the server accepts the user, false
 * when the server reports a duplicate user, and null when the request or reply fails. On true,
 * onPostExecute marks the user as logged in, opens SearchActivity and finishes this screen;
 * otherwise it re-enables the button it disabled in onPreExecute.
 */
package com.mobile.tickit.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity
{
    private final String TAG = getClass().getSimpleName();
    private CheckBox mCheckBoxTermsOfUse;
    private TextView mTextViewTermsOfUse;
    private CheckBox mCheckBoxTermsOfPayment;
    private TextView mTextViewTermsOfPayment;
    private EditText mEditTextPassword;
    private EditText mEditTextRepeatPassword;
    private EditText mEditTextEmail;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextMobileNumber;
    private Button mButtonRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        mCheckBoxTermsOfUse = (CheckBox)this.findViewById(R.id.activity_register_check_box_terms);
        mCheckBoxTermsOfPayment = (CheckBox)this.findViewById(R.id.activity_register_check_box_payment);
        mEditTextPassword = (EditText)this.findViewById(R.id.activity_register_edit_text_password);
        mEditTextRepeatPassword = (EditText)this.findViewById(R.id.activity_register_edit_text_repeat_password);
        mEditTextEmail = (EditText)this.findViewById(R.id.activity_register_edit_text_email);
        mEditTextFirstName = (EditText)this.findViewById(R.id.activity_register_edit_text_first_name);
        mEditTextLastName = (EditText)this.findViewById(R.id.activity_register_edit_text_last_name);
        mEditTextMobileNumber = (EditText)this.findViewById(R.id.activity_register_edit_text_mobile);
        mButtonRegister = (Button)this.findViewById(R.id.activity_register_button_register);
        mButtonRegister.setOnClickListener(createRegisterButtonOnClickListener());

        mTextViewTermsOfUse = (TextView)this.findViewById(R.id.activity_register_text_view_terms_of_use);
        // The same factory serves both terms links; only the dialog title and text differ.
        mTextViewTermsOfUse.setOnClickListener(createTermsOfUseOnClickListener(getString(R.string.accept_terms_of_use), getString(R.string.terms_of_use_text)));

        mTextViewTermsOfPayment = (TextView)this.findViewById(R.id.activity_register_text_view_payment);
        mTextViewTermsOfPayment.setOnClickListener(createTermsOfUseOnClickListener(getString(R.string.accept_terms_of_payment), getString(R.string.terms_of_payment_text)));
    }

    /**
     * Shows the given text in a dialog with a title and message; no buttons are set on it.
     */
    private View.OnClickListener createTermsOfUseOnClickListener(final String title, final String text)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this)
                        .setMessage(text)
                        .setTitle(title)
                        .create();
                ad.show();
            }
        };
    }

    private View.OnClickListener createRegisterButtonOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in a fixed order and only the first failing one shows its toast, so
                // the task starts only when all pass.
                if (!mCheckBoxTermsOfUse.isChecked())
                {
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.accept_terms_of_use), Toast.LENGTH_SHORT).show();
                }
                else if (!mCheckBoxTermsOfPayment.isChecked())
                {
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.accept_terms_of_payment), Toast.LENGTH_SHORT).show();
                }
                else if (!mEditTextPassword.getText().toString().equals(mEditTextRepeatPassword.getText().toString()))
                {
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
                }
                else if (mEditTextEmail.getText().toString().trim().length() == 0 ||
                        mEditTextFirstName.getText().toString().trim().length() == 0 ||
                        mEditTextLastName.getText().toString().trim().length() == 0 ||
                        mEditTextMobileNumber.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.required_fields), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    (new RegisterAsyncTask()).execute();
                }
            }
        };
    }

    @Override
    public void initializeContentView()
    {
        this.setContentView(R.layout.register_activity_layout);
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value)
    {
        try
        {
            // UTF-8 is a required charset on every Java platform, so the fallback to the raw value
            // should not run.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    /**
     * Posts the registration, stores the new user id on success, and reports one of three results
     * to onPostExecute.
     */
    private class RegisterAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;

        public RegisterAsyncTask()
        {
            mProgressDialog = new ProgressDialog(RegisterActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Blocks a second tap from starting another task; onPostExecute re-enables the button
            // on both failure paths.
            mButtonRegister.setClickable(false);

            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(RegisterActivity.this.getString(R.string.registering));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            String email = mEditTextEmail.getText().toString().trim();
            // Trimmed, unlike the value the match check compared.
            String password = mEditTextPassword.getText().toString().trim();
            String firstName = mEditTextFirstName.getText().toString().trim();
            String lastName = mEditTextLastName.getText().toString().trim();
            String mobile = mEditTextMobileNumber.getText().toString().trim();

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("https://tickit.example/api/v_1.0/register.php?" +
                    "email=" + encodeParam(email) + "&" +
                    "password=" + encodeParam(password) + "&" +
                    "name=" + encodeParam(firstName) + "&" +
                    "surname=" + encodeParam(lastName) + "&" +
                    "mobile=" + encodeParam(mobile));

            try
            {
                HttpResponse response = httpClient.execute(httpGet);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject user = new JSONObject(result);

                // getBoolean throws JSONException if duplicate_user is missing, which leads to the
                // null result.
                boolean duplicateUser = user.getBoolean("duplicate_user");
                if (!duplicateUser)
                {
                    // Store the id of the newly registered user
                    int userId = user.getInt("id");
                    // Stored before onPostExecute marks the user logged in; if id is missing,
                    // getInt throws and nothing is stored.
                    SharedPreferencesHelper.setUserId(RegisterActivity.this.getApplicationContext(), userId);

                    return true;
                }
                // False means the server reported the user as a duplicate, which onPostExecute
                // reports with its own message.
                return false;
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

            // The request failed: no answer tells whether the email is taken
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();
            // Null is checked first because testing `if (result)` on null would throw
            // NullPointerException when unboxing.
            if (result == null)
            {
                mButtonRegister.setClickable(true);
                Toast.makeText(RegisterActivity.this.getApplicationContext(), "Регистрацията не беше успешна, опитайте отново", Toast.LENGTH_SHORT).show();
            }
            else if (result)
            {
                // The login flag is set only after the user id was stored in doInBackground.
                SharedPreferencesHelper.setUserLogged(RegisterActivity.this.getApplicationContext(), true);
                Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.on_successfull_log_in), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(RegisterActivity.this.getApplicationContext(), SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RegisterActivity.this.startActivity(intent);
                // Finishing closes this screen so it is not left behind SearchActivity.
                RegisterActivity.this.finish();
            }
            else
            {
                // The button is re-enabled so the user can change the email and try again.
                mButtonRegister.setClickable(true);
                Toast.makeText(RegisterActivity.this.getApplicationContext(), getString(R.string.duplicate_user), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
