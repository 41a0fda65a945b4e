/*
 * Shows and edits the signed-in user's profile. onCreate binds the form fields and starts
 * ProfileAsyncTask, which fetches the profile for the stored user id and fills the form. It also
 * wires the birthday field to a date picker and the update button to UpdateProfileAsyncTask. The
 * loaded profile is kept in mUser, and the update task takes its client id from it, so until a
 * load succeeds an update returns false without sending anything. mCalendar is shared by the
 * picker and the load step, so the picker opens on the last chosen or loaded birthday; birthdays
 * are shown as dd-MM-yyyy and sent as yyyy-MM-dd.
 */
package com.mobile.tickit.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity
{
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Currently chosen birthday: it starts at the current date, is overwritten by a successful
     * load or a picker choice, and seeds the picker's initial date.
     */
    private Calendar mCalendar;
    /**
     * Pattern of the birthday field; the update task parses the field back with this same object,
     * so text in any other shape is sent without conversion.
     */
    private SimpleDateFormat mDisplayDateFormat;
    private EditText mEditTextBirth;
    private EditText mEditTextFirstName;
    private EditText mEditTextMobileNumber;
    private EditText mEditTextLastName;
    private EditText mEditTextEmail;
    private Button mButtonUpdate;
    /**
     * Profile from the last successful load; null until ProfileAsyncTask gets HTTP 200 and starts
     * reading the reply.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        mCalendar = Calendar.getInstance();
        // Day and month are zero-padded to two digits, so day 5 of month 3 shows as 05-03 followed
        // by the four-digit year.
        mDisplayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        mEditTextBirth = (EditText)this.findViewById(R.id.activity_my_profile_edit_text_birthday);
        mEditTextFirstName = (EditText)this.findViewById(R.id.activity_my_profile_edit_text_first_name);
        mEditTextMobileNumber = (EditText)this.findViewById(R.id.activity_my_profile_edit_text_mobile);
        mEditTextLastName = (EditText)this.findViewById(R.id.activity_my_profile_edit_text_last_name);
        mEditTextEmail = (EditText)this.findViewById(R.id.activity_my_profile_edit_text_email);

        mEditTextBirth.setOnClickListener(this.createBirthEditTextOnClickListener());

        // Load the user profile from the server
        (new ProfileAsyncTask()).execute();

        mButtonUpdate = (Button)this.findViewById(R.id.activity_my_profile_button_update);
        mButtonUpdate.setOnClickListener(this.createUpdateButtonOnClickListener());
    }

    /**
     * Each click builds a new UpdateProfileAsyncTask, because an AsyncTask instance can be
     * executed only once.
     */
    private View.OnClickListener createUpdateButtonOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                (new UpdateProfileAsyncTask()).execute();
            }
        };
    }

    private View.OnClickListener createBirthEditTextOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on the date held in mCalendar: today, the loaded birthday, or
                // the last pick.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyProfileActivity.this,
                        MyProfileActivity.this.createBirthDayOnDateSetListener(),
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        };
    }

    private DatePickerDialog.OnDateSetListener createBirthDayOnDateSetListener()
    {
        return new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Writes the pick back into the shared calendar so reopening the picker shows it
                // again.
                mCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged:
                // choosing March arrives as 2 and stays 2.
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The field always shows the dd-MM-yyyy form, which is what the update task
                // expects to parse.
                mEditTextBirth.setText(mDisplayDateFormat.format(mCalendar.getTimeInMillis()));
            }
        };
    }

    @Override
    public void initializeContentView()
    {
        this.setContentView(R.layout.my_profile_activity_layout);
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value)
    {
        // UTF-8 is a required charset on every Java platform, so the catch should not run; spaces
        // become '+', so a first name of two words separated by a space is sent as the two words
        // joined by '+'.
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }

    /**
     * Sends the edited form to the update endpoint as GET query parameters and returns the
     * server's is_updated flag, or false on any failure.
     */
    private class UpdateProfileAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;

        public UpdateProfileAsyncTask()
        {
            mProgressDialog = new ProgressDialog(MyProfileActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(MyProfileActivity.this.getString(R.string.updating));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // No profile was loaded, so there is none to update
            if (mUser == null)
            {
                return false;
            }

            // Each value is trimmed, so leading or trailing spaces never reach the server.
            String email = mEditTextEmail.getText().toString().trim();
            String firstName = mEditTextFirstName.getText().toString().trim();
            String lastName = mEditTextLastName.getText().toString().trim();
            String mobile = mEditTextMobileNumber.getText().toString().trim();
            String birth = mEditTextBirth.getText().toString().trim();

            // Stays null when the birthday text cannot be parsed.
            Date date = null;

            try
            {
                // An empty field or text not in dd-MM-yyyy throws ParseException, which is only
                // printed.
                date = MyProfileActivity.this.mDisplayDateFormat.parse(birth);
            } catch (java.text.ParseException e)
            {
                e.printStackTrace();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // Only a parsed date is rewritten: 05-03 plus a year becomes that year followed by
            // -03-05; otherwise the trimmed field text is sent unchanged.
            if(date != null)
            {
                birth = dateFormat.format(date);
            }

            HttpClient httpClient = new DefaultHttpClient();
            // Text values are URL-encoded; the client id is an int from mUser and needs no
            // encoding.
            HttpGet httpGet = new HttpGet("https://tickit.example/api/v_1.0/update_profile.php?" +
                    "clientid=" + mUser.getId() + "&" +
                    "name=" + encodeParam(firstName) + "&" +
                    "surname=" + encodeParam(lastName) + "&" +
                    "mobile=" + encodeParam(mobile) + "&" +
                    "email=" + encodeParam(email) + "&" +
                    "birth=" + encodeParam(birth));

            try
            {
                HttpResponse response = httpClient.execute(httpGet);
                String result = EntityUtils.toString(response.getEntity());
                JSONObject user = new JSONObject(result);
                // getBoolean throws JSONException if is_updated is missing or is not a boolean,
                // which ends in false below.
                return user.getBoolean("is_updated");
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

            // Reached after any caught network or JSON error, so every failure reports as not
            // updated.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();

            // doInBackground returns only true or false, so unboxing here cannot meet null.
            if(result)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.updated_profile), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.not_updated_profile), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the profile for the stored user id, copies the reply into mUser, and on success
     * fills the form fields.
     */
    private class ProfileAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog mProgressDialog;

        public ProfileAsyncTask()
        {
            mProgressDialog = new ProgressDialog(MyProfileActivity.this);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(MyProfileActivity.this.getString(R.string.loading));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // The id stored in shared preferences selects whose profile is requested.
            int userId = SharedPreferencesHelper.getUserId(MyProfileActivity.this.getApplicationContext());

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("https://tickit.example/api/v_1.0/profile.php?id=" + userId);

            try
            {
                HttpResponse response = httpClient.execute(httpGet);

                int statusCode = response.getStatusLine().getStatusCode();

                // Only HTTP 200 replies are parsed; any other status is logged and gives false.
                if (statusCode == HttpURLConnection.HTTP_OK)
                {
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject user = new JSONObject(result);

                    // Create the object and store the user values,
                    // that we get from the server
                    MyProfileActivity.this.mUser = new User();
                    // The id comes from the request, not from the reply.
                    MyProfileActivity.this.mUser.setId(userId);
                    // If any of these keys is missing, getString throws and the task returns
                    // false, though mUser already holds the partly filled object.
                    MyProfileActivity.this.mUser.setEmail(user.getString("email"));
                    MyProfileActivity.this.mUser.setFirstName(user.getString("name"));
                    MyProfileActivity.this.mUser.setLastName(user.getString("surname"));
                    MyProfileActivity.this.mUser.setPhone(user.getString("mobile"));
                    MyProfileActivity.this.mUser.setBirthDay(user.getString("birth"));
                    return true;
                }
                else
                {
                    Log.w(TAG, "Unexpected status code: " + statusCode);
                    return false;
                }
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

            // Reached after a caught network or JSON error.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            mProgressDialog.dismiss();

            // On false the fields keep whatever text they had.
            if(result)
            {
                // Populate the views with the values from the object
                MyProfileActivity.this.mEditTextMobileNumber.setText(mUser.getPhone());
                MyProfileActivity.this.mEditTextEmail.setText(mUser.getEmail());
                MyProfileActivity.this.mEditTextFirstName.setText(mUser.getFirstName());
                MyProfileActivity.this.mEditTextLastName.setText(mUser.getLastName());

                // The server's birth value is parsed with this pattern, which ends in a zone
                // offset such as +0200.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssZZ");
                try
                {
                    // Moving the parsed date into mCalendar makes the picker open on the loaded
                    // birthday.
                    mCalendar.setTime(dateFormat.parse(mUser.getBirthDay()));
                    mEditTextBirth.setText(mDisplayDateFormat.format(mCalendar.getTimeInMillis()));
                }
                catch (java.text.ParseException e)
                {
                    // A birth value in another shape leaves the birthday field as it was and
                    // mCalendar unchanged.
                    e.printStackTrace();
                }
            }
        }
    }
}
