/*
 * Lets the user buy a ticket for the trip passed in the launching intent, for themselves and for
 * up to four more passengers, one way or return, and posts the order to a web API. onCreate wires
 * every view and then starts three background tasks that fill shared fields: the user's profile
 * into the first passenger form, the list of ticket types, and the departure hours of the reverse
 * route grouped by day of week. Date pickers accept only days on which the route (or the return
 * route) runs. The buy button checks the visible forms and then starts CreateOrderTask, which
 * reads the forms and chosen dates, builds the form body and, on an HTTP 200, opens AwaitingOrders
 * and finishes this screen.
 */
package com.mobile.tickit.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.Ticket;
import com.mobile.tickit.models.TicketType;
import com.mobile.tickit.models.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class name, used by the network tasks' error logging.
     */
    private final String TAG = this.getClass().getSimpleName();

    private LinearLayout mLinearLayoutPersonalInfo1;
    private LinearLayout mLinearLayoutPersonalInfo2;
    private LinearLayout mLinearLayoutPersonalInfo3;
    private LinearLayout mLinearLayoutPersonalInfo4;
    private LinearLayout mLinearLayoutPersonalInfoUser;

    /**
     * Passenger forms in a fixed order: index 0 is the user's own form and indexes 1 to 4 are the
     * extra passengers. The spinner, the validation and the order task all rely on this order and
     * on each form's visibility.
     */
    private ArrayList<LinearLayout> mAdditionTicketArrayList;

    private Ticket mTicket;
    private User mUser;

    private EditText mEditTextUserFirstName;
    private EditText mEditTextUserLastName;
    private EditText mEditTextUserEmail;
    private EditText mEditTextUserMobileNumber;
    private EditText mEditTextBirthDay;
    private EditText mEditTextDepartureDate;
    private EditText mEditTextReturnDate;
    private EditText mEditTextPromocode;
    private EditText mEditTextUserAdditionalInformation;
    private EditText mEditTextReturnHours;

    private Button mBuyTicketButton;

    private CheckBox mCheckBoxOpenReturnDate;

    private AlertDialog mChoiceDialog;

    private Spinner mNumberOfTicketsSpinner;

    /**
     * Holds the chosen departure date; CreateOrderTask later overwrites its hour and minute to
     * build depart_date and arrive_date.
     */
    private Calendar mCalendar;
    /**
     * Holds the chosen return date, and only that; CreateOrderTask sets its time from the picked
     * return hour.
     */
    private Calendar mCalendarDeparture;

    private ToggleButton mOneWayButton;
    private ToggleButton mTwoWayButton;

    /**
     * Month-first format used to show and parse birthdays, e.g. "03-25-1990".
     */
    private SimpleDateFormat mDisplayDateFormat;

    private TextView mTextViewFrom;
    private TextView mTextViewTo;
    private TextView mTextViewDepartureTime;
    private TextView mTextViewArrivalTime;

    private TableRow mTableRowTwoWay;
    private TableRow mTableRowOpenTwoWay;

    private TableRow mTableRowReturnDateHours;

    private Button tuesdayButton;
    private Button wednesdayButton;
    private Button thursdayButton;
    private Button friButton;
    private Button saturdayButton;
    private Button sundayButton;
    private Button mondayButton;

    private ArrayList<Button> buttonsList;

    /**
     * Departure hours of the return route keyed by day of week, 1 for Monday to 7 for Sunday.
     * ReturnHoursAsyncTask fills it, and both the return date check and the return hour dialog
     * read it.
     */
    private HashMap<Integer, ArrayList<String>> mReturnDateHoursMap;

    boolean updated = false;

    /**
     * Ticket types loaded by TicketTypesTask; dialog item indexes map directly onto this list.
     */
    private ArrayList<TicketType>mTicketTypes;

    /**
     * Day of week (1 to 7) of the accepted return date. It starts at 0, which has no entry in the
     * hours map, so the return hour dialog shows no choices until a return date is accepted.
     */
    private int mDayOfWeek;

    /**
     * Shared by both toggle buttons so they act as two exclusive tabs. One way hides the three
     * return rows, return shows them, and every passenger form's price is rewritten for the chosen
     * direction.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.one_way_button) {
                mOneWayButton.setChecked(true);
                mTwoWayButton.setChecked(false);
                mTableRowTwoWay.setVisibility(View.GONE);
                mTableRowOpenTwoWay.setVisibility(View.GONE);
                mTableRowReturnDateHours.setVisibility(View.GONE);
                for(LinearLayout linearLayout: mAdditionTicketArrayList){
                    TextView textViewTicketPrice = (TextView) linearLayout.findViewById(R.id.text_view_ticket_price);
                    TicketType type = (TicketType) linearLayout.findViewById(R.id.edit_text_ticket_types).getTag();

                    // The price comes from the ticket type kept as the row's tag once one is
                    // picked from the dialog, and otherwise from the trip's own one-way price. The
                    // text gets the " лв" suffix that CreateOrderTask splits off again.
                    textViewTicketPrice.setText((type != null ? String.valueOf(type.getPriceOneDirection()) : String.valueOf(mTicket.getPriceOneDirection()))+" лв");
                }
            } else {
                mOneWayButton.setChecked(false);
                mTwoWayButton.setChecked(true);

                // Showing the return rows lets the buy button's return date and hour check be
                // filled in.
                mTableRowTwoWay.setVisibility(View.VISIBLE);
                mTableRowOpenTwoWay.setVisibility(View.VISIBLE);
                mTableRowReturnDateHours.setVisibility(View.VISIBLE);
                for(LinearLayout linearLayout: mAdditionTicketArrayList){
                    TextView textViewTicketPrice = (TextView) linearLayout.findViewById(R.id.text_view_ticket_price);
                    TicketType type = (TicketType) linearLayout.findViewById(R.id.edit_text_ticket_types).getTag();

                    textViewTicketPrice.setText((type != null ? String.valueOf(type.getPriceTwoDirection()) : mTicket.getPriceTwoDirections())+ " лв");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();

        // Both maps and mDayOfWeek must be ready before any dialog or background task can touch
        // them.
        mReturnDateHoursMap = new HashMap<>();
        mDayOfWeek = 0;

        mCalendarDeparture = Calendar.getInstance();
        mCalendar = Calendar.getInstance();
        // The pattern's MM is months, so a birthday reads month-day-year.
        mDisplayDateFormat = new SimpleDateFormat("MM-dd-yyyy");

        mLinearLayoutPersonalInfo1 = (LinearLayout) findViewById(R.id.layout_addition_ticket_1);
        mLinearLayoutPersonalInfo2 = (LinearLayout) findViewById(R.id.layout_addition_ticket_2);
        mLinearLayoutPersonalInfo3 = (LinearLayout) findViewById(R.id.layout_addition_ticket_3);
        mLinearLayoutPersonalInfo4 = (LinearLayout) findViewById(R.id.layout_addition_ticket_4);
        mLinearLayoutPersonalInfoUser = (LinearLayout) findViewById(R.id.layout_addition_ticket_user);

        // User form first so that spinner position n maps to list index n.
        mAdditionTicketArrayList = new ArrayList<>();
        mAdditionTicketArrayList.add(mLinearLayoutPersonalInfoUser);
        mAdditionTicketArrayList.add(mLinearLayoutPersonalInfo1);
        mAdditionTicketArrayList.add(mLinearLayoutPersonalInfo2);
        mAdditionTicketArrayList.add(mLinearLayoutPersonalInfo3);
        mAdditionTicketArrayList.add(mLinearLayoutPersonalInfo4);

        // The trip from the previous screen; it is read without a null check throughout, so the
        // activity expects this extra to be present.
        mTicket = (Ticket)getIntent().getSerializableExtra("ticket");

        mTicketTypes = new ArrayList<>();

        mEditTextUserFirstName = (EditText) findViewById(R.id.edit_text_person_first_name);
        mEditTextUserLastName = (EditText) findViewById(R.id.edit_text_person_last_name);
        mEditTextUserEmail = (EditText) findViewById(R.id.edit_text_person_email);
        mEditTextUserAdditionalInformation = (EditText) findViewById(R.id.edit_text_person_aditional_information);
        mEditTextUserMobileNumber = (EditText) findViewById(R.id.edit_text_person_mobile_number);
        mEditTextBirthDay = (EditText) findViewById(R.id.edit_text_person_birth_day);
        mEditTextBirthDay.setOnClickListener(createBirthEditTextOnClickListener(mEditTextBirthDay));

        mEditTextReturnHours = (EditText) findViewById(R.id.edit_text_return_hours);
        mEditTextReturnHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BuyTicketActivity.this);
                builder.setTitle(R.string.return_hour);
                // The dialog always has a title, but it lists hours only when hours exist for the
                // accepted return day; otherwise it opens empty.
                if (mReturnDateHoursMap.get(mDayOfWeek) != null) {
                    final String[] values = new String[mReturnDateHoursMap.get(mDayOfWeek).size()];
                    for (int i = 0; i < mReturnDateHoursMap.get(mDayOfWeek).size(); i++) {
                        values[i] = mReturnDateHoursMap.get(mDayOfWeek).get(i);
                    }
                    // No item is preselected (-1). Picking one copies its "HH:mm:ss" text into the
                    // field, the form CreateOrderTask splits into three numbers.
                    builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int item) {
                            mEditTextReturnHours.setText(values[item]);
                            mChoiceDialog.dismiss();
                        }
                    });
                }

                // The dialog is kept in the shared field so the item callback can dismiss it; the
                // ticket type dialog reuses the same field.
                mChoiceDialog = builder.create();
                mChoiceDialog.show();
            }
        });

        mTextViewFrom = (TextView) findViewById(R.id.text_view_from);
        mTextViewTo = (TextView) findViewById(R.id.text_view_to);

        // Route names and times come straight from the intent's ticket.
        mTextViewFrom.setText(mTicket.getFromDestination().getName());
        mTextViewTo.setText(mTicket.getToDestination().getName());

        mTextViewDepartureTime = (TextView) findViewById(R.id.text_view_departure_time);
        mTextViewArrivalTime = (TextView) findViewById(R.id.text_view_arrival_time);

        mTextViewDepartureTime.setText(mTicket.getDepartureDate());
        mTextViewArrivalTime.setText(mTicket.getArrivalDate());

        mOneWayButton = (ToggleButton) findViewById(R.id.one_way_button);
        mOneWayButton.setOnClickListener(tabClickListener);
        mOneWayButton.setChecked(true);
        mTwoWayButton = (ToggleButton) findViewById(R.id.two_way_button);
        mTwoWayButton.setOnClickListener(tabClickListener);

        mTextViewArrivalTime = (TextView) findViewById(R.id.text_view_departure_time);
        mTextViewArrivalTime.setText(mTicket.getDepartureDate());
        mTextViewDepartureTime = (TextView) findViewById(R.id.text_view_arrival_time);
        mTextViewDepartureTime.setText(mTicket.getArrivalDate());


        mEditTextPromocode = (EditText) findViewById(R.id.edit_text_promocode);

        mTableRowTwoWay = (TableRow) findViewById(R.id.table_row_return_date);
        mTableRowOpenTwoWay = (TableRow) findViewById(R.id.table_row_open_return_date);

        mTableRowReturnDateHours = (TableRow) findViewById(R.id.table_row_return_hour);

        mEditTextDepartureDate = (EditText) findViewById(R.id.edit_text_departure_date_from);
        mEditTextDepartureDate.setOnClickListener(createDepartureDateOnClickListener());

        mEditTextReturnDate = (EditText) findViewById(R.id.edit_text_return_date);
        mEditTextReturnDate.setOnClickListener(createReturnDateOnClickListener());

        // Gives each passenger form its own type dialog and birthday picker bound to that form's
        // views, and starts every price at the trip's one-way price because one way is the initial
        // tab.
        for (LinearLayout linearLayout : mAdditionTicketArrayList) {
            EditText ticketTypeEditText = (EditText) linearLayout.findViewById(R.id.edit_text_ticket_types);
            TextView textViewTicketPrice = (TextView) linearLayout.findViewById(R.id.text_view_ticket_price);
            ticketTypeEditText.setOnClickListener(createTicketTypeOnClickListener(ticketTypeEditText,textViewTicketPrice));
            textViewTicketPrice.setText(String.valueOf(mTicket.getPriceOneDirection())+" лв");
            EditText birthDay = (EditText) linearLayout.findViewById(R.id.edit_text_person_birth_day);
            birthDay.setOnClickListener(createBirthEditTextOnClickListener(birthDay));
        }

        initDaysOfWeek();

        // Spinner position tells how many extra passengers to show; see
        // createSpinnerOnItemSelected.
        mNumberOfTicketsSpinner = (Spinner) findViewById(R.id.number_of_tickets);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.number_of_tickets, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mNumberOfTicketsSpinner.setAdapter(adapter);
        mNumberOfTicketsSpinner.setOnItemSelectedListener(createSpinnerOnItemSelected());

        mBuyTicketButton = (Button) findViewById(R.id.button_buy_ticket);
        mBuyTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only visible forms are checked, so hidden passenger forms may stay empty. Any
                // empty name, email, phone or birthday, or an empty departure date, blocks the
                // order.
                boolean missedFieldData = false;
                for (LinearLayout linearLayout : mAdditionTicketArrayList) {
                    if (linearLayout.getVisibility() == View.VISIBLE) {
                        EditText editTextFirstName = (EditText) linearLayout.findViewById(R.id.edit_text_person_first_name);
                        EditText editTextLastName = (EditText) linearLayout.findViewById(R.id.edit_text_person_last_name);
                        EditText editTextEmail = (EditText) linearLayout.findViewById(R.id.edit_text_person_email);
                        EditText editTextPhone = (EditText) linearLayout.findViewById(R.id.edit_text_person_mobile_number);
                        EditText editTextBirthday = (EditText) linearLayout.findViewById(R.id.edit_text_person_birth_day);

                        // Length checks only; whitespace counts as filled, and email and phone
                        // formats are not checked.
                        if (editTextFirstName.getText().toString().length() == 0 ||
                                editTextLastName.getText().toString().length() == 0 ||
                                editTextEmail.getText().toString().length() == 0 ||
                                editTextPhone.getText().toString().length() == 0 ||
                                editTextBirthday.getText().toString().length() == 0 ||
                                mEditTextDepartureDate.getText().toString().length() == 0) {
                            missedFieldData = true;
                        }
                    }
                }

                if (missedFieldData) {
                    Toast.makeText(getApplicationContext(), "Попълнете цялата информация за билета!", Toast.LENGTH_SHORT).show();
                } else {
                    // A return trip also needs a return date and a return hour unless the open
                    // return date box is checked; one way goes straight to the order.
                    if(mTwoWayButton.isChecked()){
                        if((mEditTextReturnDate.getText().toString().length() == 0  || mEditTextReturnHours.getText().toString().length() == 0) && !mCheckBoxOpenReturnDate.isChecked()){
                            Toast.makeText(getApplicationContext(), "Попълнете цялата информация за билета!", Toast.LENGTH_SHORT).show();
                        }else{
                            startNextActivity();
                        }
                    }else{
                        startNextActivity();
                    }
                }
            }
        });

        mCheckBoxOpenReturnDate = (CheckBox) findViewById(R.id.checkbox_open_return_date);
        // Checking open return makes the return date field stop responding to clicks; unchecking
        // restores it. Text already in the field stays.
        mCheckBoxOpenReturnDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mEditTextReturnDate.setClickable(false);
                } else {
                    mEditTextReturnDate.setClickable(true);
                }
            }
        });

        // The three tasks fill mUser, mTicketTypes and mReturnDateHoursMap. Until they finish, the
        // type dialog is empty and the return day check rejects every date.
        new ProfileAsyncTask().execute();
        new TicketTypesTask().execute();
        new ReturnHoursAsyncTask().execute();
    }

    /**
     * Runs on each valid buy click; CreateOrderTask makes the button unclickable while the order
     * is in flight.
     */
    private void startNextActivity(){
        new CreateOrderTask().execute();
    }

    /**
     * Opens a date picker at the birthday already in the field, or at today if the field is empty
     * or does not parse; a parse error is only printed.
     */
    private View.OnClickListener createBirthEditTextOnClickListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TICKET_APP", "click");
                Calendar calendar = Calendar.getInstance();

                // The field holds text written by mDisplayDateFormat, so parsing with the same
                // format gets the picker back to the stored date.
                if (editText.getText().toString().length() != 0) {
                    try {
                        calendar.setTime(mDisplayDateFormat.parse(editText.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(BuyTicketActivity.this, createBirthDayOnDateSetListener(editText),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        };
    }

    /**
     * Writes the picked date back to the given field in month-day-year form; the time of day from
     * getInstance stays but is not shown.
     */
    private DatePickerDialog.OnDateSetListener createBirthDayOnDateSetListener(final EditText editText) {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // For example, 25 March 1990 becomes "03-25-1990".
                editText.setText(mDisplayDateFormat.format(calendar.getTimeInMillis()));
            }
        };
    }

    /**
     * Spinner position n shows forms 1 to n and hides the rest; form 0, the user's, is never
     * touched.
     */
    private AdapterView.OnItemSelectedListener createSpinnerOnItemSelected() {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The first layout belongs to the user and is always shown
                for (int j = 1; j <= position; j++) {
                    // For position 2, forms 1 and 2 become visible.
                    mAdditionTicketArrayList.get(j).setVisibility(View.VISIBLE);
                }

                // For position 2, forms 3 and 4 are hidden, so they drop out of validation and the
                // order.
                for (int j = position + 1; j < mAdditionTicketArrayList.size(); j++) {
                    mAdditionTicketArrayList.get(j).setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * Builds the type dialog for one passenger form, so a choice changes only that form's field,
     * tag and price.
     */
    private View.OnClickListener createTicketTypeOnClickListener(final EditText ticketTypeEditText,final TextView textViewTicketPrice) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BuyTicketActivity.this);
                builder.setTitle(R.string.ticket_type);
                // Labels are read at click time, so types loaded after onCreate still appear; an
                // empty list gives a dialog with only its title.
                final String[] values = new String[mTicketTypes.size()];
                for(int i =0;i< mTicketTypes.size();i++){
                    values[i] = mTicketTypes.get(i).getLabel();
                }
                builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        ticketTypeEditText.setText(values[item]);
                        // The chosen TicketType is stored as the field's tag; tabClickListener
                        // reads it back to reprice the row when the direction changes.
                        ticketTypeEditText.setTag(mTicketTypes.get(item));
                        // Price follows the tab that is checked now, e.g. a type with one-way 20
                        // and return 35 shows "35 лв" while return is selected.
                        textViewTicketPrice.setText(String.valueOf(mTwoWayButton.isChecked() ? mTicketTypes.get(item).getPriceTwoDirection()
                                : mTicketTypes.get(item).getPriceOneDirection())+" лв");
                        mChoiceDialog.dismiss();
                    }
                });
                // Stored in the shared field so the item callback above dismisses this dialog.
                mChoiceDialog = builder.create();
                mChoiceDialog.show();
            }
        };
    }

    /**
     * Puts the seven day buttons in Monday-to-Sunday order and highlights the days on which the
     * trip runs.
     */
    private void initDaysOfWeek() {

        mondayButton = (Button) findViewById(R.id.button_monday);
        tuesdayButton = (Button) findViewById(R.id.button_tuesday);
        wednesdayButton = (Button) findViewById(R.id.button_wednesday);
        thursdayButton = (Button) findViewById(R.id.button_thursday);
        friButton = (Button) findViewById(R.id.button_friday);
        saturdayButton = (Button) findViewById(R.id.button_saturday);
        sundayButton = (Button) findViewById(R.id.button_sunday);

        buttonsList = new ArrayList<>();
        buttonsList.add(mondayButton);
        buttonsList.add(tuesdayButton);
        buttonsList.add(wednesdayButton);
        buttonsList.add(thursdayButton);
        buttonsList.add(friButton);
        buttonsList.add(saturdayButton);
        buttonsList.add(sundayButton);

        // Days of week are numbered 1 (Monday) to 7 (Sunday)
        for (int i = 0; i < mTicket.getDaysOfWeek().size(); i++) {
            // For days [1, 5] the Monday and Friday buttons get the highlight background. A value
            // outside 1 to 7 would index past the list and throw.
            buttonsList.get(mTicket.getDaysOfWeek().get(i) - 1).setBackgroundResource(R.drawable.days_of_week);
        }
    }

    /**
     * Return date picker: it opens at the last accepted return date, or today at first, and dates
     * before tomorrow are disabled.
     */
    private View.OnClickListener createReturnDateOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Tomorrow, computed at click time, is the earliest selectable date.
                calendar.add(Calendar.DATE, 1);

                DatePickerDialog datePickerDialog = new DatePickerDialog(BuyTicketActivity.this, createReturnDayOnDateSetListener(),
                        mCalendarDeparture.get(Calendar.YEAR), mCalendarDeparture.get(Calendar.MONTH), mCalendarDeparture.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        };
    }

    /**
     * Stores the picked date in mCalendarDeparture and accepts it only if the return route runs on
     * that weekday.
     */
    private DatePickerDialog.OnDateSetListener createReturnDayOnDateSetListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mCalendarDeparture.set(Calendar.YEAR, year);
                mCalendarDeparture.set(Calendar.MONTH, month);
                mCalendarDeparture.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Shown as day/month/year, unlike the month-first birthday format.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");


                // Convert Calendar's Sunday-first numbering to Monday = 1 ... Sunday = 7
                int dayOfWeek = mCalendarDeparture.get(Calendar.DAY_OF_WEEK);
                // For example, a Monday (Calendar value 2) becomes 1, and a Sunday (1) becomes 7.
                if (dayOfWeek == Calendar.SUNDAY) {
                    dayOfWeek = 7;
                } else {
                    dayOfWeek = dayOfWeek - 1;
                }
                boolean isAppropriateDay = false;

                // Accepts the day only if the hours map has it as a key. The map stays empty until
                // ReturnHoursAsyncTask finishes, so every day is rejected before then.
                Iterator it = mReturnDateHoursMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry)it.next();
                    if((Integer)pairs.getKey() == dayOfWeek){
                        isAppropriateDay= true;
                        break;
                    }
                }
                // Accepting the date also sets mDayOfWeek, which selects the list for the return
                // hour dialog. A rejected date still stays in mCalendarDeparture, while the field
                // and mDayOfWeek keep their old values.
                if (isAppropriateDay) {
                    mEditTextReturnDate.setText(sdf.format(mCalendarDeparture.getTimeInMillis()));
                    mDayOfWeek = dayOfWeek;
                } else {
                    Toast.makeText(getApplicationContext(), "Изберете подходящ ден от седмицата", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Departure date picker with the same limits as the return picker; it opens at the last date
     * stored in mCalendar.
     */
    private View.OnClickListener createDepartureDateOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1);

                DatePickerDialog datePickerDialog = new DatePickerDialog(BuyTicketActivity.this, createDepartureDayOnDateSetListener(),
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date is set on the dialog's picker before it is shown, so today and
                // earlier cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }
        };
    }

    /**
     * Stores the picked date in mCalendar and shows it only if the trip runs on that weekday.
     */
    private DatePickerDialog.OnDateSetListener createDepartureDayOnDateSetListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Convert Calendar's Sunday-first numbering to Monday = 1 ... Sunday = 7
                int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
                // For example, a Saturday (Calendar value 7) becomes 6.
                if (dayOfWeek == Calendar.SUNDAY) {
                    dayOfWeek = 7;
                } else {
                    dayOfWeek = dayOfWeek - 1;
                }

                boolean isAppropriateDay = false;
                // Checks the weekday against the trip's running days, the same list initDaysOfWeek
                // highlights.
                for (int i = 0; i < mTicket.getDaysOfWeek().size(); i++) {
                    int dayOfWeekTicket = mTicket.getDaysOfWeek().get(i);
                    if (dayOfWeekTicket == dayOfWeek) {
                        isAppropriateDay = true;
                        break;
                    }
                }
                // A rejected date only shows a toast, but mCalendar keeps it, and CreateOrderTask
                // later reads mCalendar for depart_date.
                if (isAppropriateDay) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    mEditTextDepartureDate.setText(sdf.format(mCalendar.getTimeInMillis()));
                } else {
                    Toast.makeText(getApplicationContext(), "Изберете подходящ ден от седмицата", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Supplies the layout to BaseActivity; onCreate looks up views right after super.onCreate, so
     * the layout has to be set by then.
     */
    @Override
    public void initializeContentView() {
        setContentView(R.layout.buy_ticket_layout);
    }

    /**
     * Loads the signed-in user's profile and fills the user's own form. A non-cancelable progress
     * dialog covers the screen until the request ends.
     */
    private class ProfileAsyncTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog mProgressDialog = new ProgressDialog(BuyTicketActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the screen cannot be used until onPostExecute dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.working));
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Uses the user id kept in shared preferences; the same id is sent later as client_id.
            int id = SharedPreferencesHelper.getUserId(getApplicationContext());

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("https://api.tickets.example/api/v_1.0/profile.php?id=" + id);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String result = EntityUtils.toString(response.getEntity());

                    JSONObject json = new JSONObject(result);

                    // A missing key throws JSONException, and the task then returns false, so
                    // onPostExecute leaves the form empty.
                    mUser = new User();
                    mUser.setEmail(json.getString("email"));
                    mUser.setFirstName(json.getString("name"));
                    mUser.setLastName(json.getString("surname"));
                    mUser.setPhone(json.getString("mobile"));
                    mUser.setBirthDay(json.getString("birth"));
                    mUser.setId(id);

                    return true;
                } else {
                    Log.w(TAG, "Unexpected status code: " + statusCode);
                }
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
        protected void onPostExecute(Boolean result) {
            mProgressDialog.dismiss();
            // Only a successful load fills the fields; on failure the dialog is just dismissed and
            // the user types the data in.
            if (result) {
                mEditTextUserMobileNumber.setText(mUser.getPhone());
                mEditTextUserEmail.setText(mUser.getEmail());
                mEditTextUserFirstName.setText(mUser.getFirstName());
                mEditTextUserLastName.setText(mUser.getLastName());

                // The server's birthday is parsed with this pattern and shown month-first, e.g.
                // "1990-03-25 12:00:00+0200" becomes "03-25-1990"; a parse failure leaves the
                // field empty.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssZZ");
                try {
                    mEditTextBirthDay.setText(mDisplayDateFormat.format(dateFormat.parse(mUser.getBirthDay())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the ticket types for the trip's sid into a task-local list and then hands them to
     * mTicketTypes on the UI thread.
     */
    private class TicketTypesTask extends AsyncTask <String, Void, Boolean>{
        private ArrayList<TicketType> mLoadedTypes = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // Any status code is accepted; a body that is not a JSON array ends in JSONException,
            // and an empty list is passed on.
            HttpGet httpGet = new HttpGet("http://api.tickets.example/api/v_1.0/ticket_types.php?sid="+mTicket.getSid());
            try {
                HttpResponse response = httpClient.execute(httpGet);

                String result = EntityUtils.toString(response.getEntity());
                JSONArray array = new JSONArray(result);

                for(int i =0;i< array.length();i++){
                    JSONObject jsonObject = (JSONObject)array.get(i);
                    TicketType ticketType = new TicketType();
                    ticketType.setId(jsonObject.getInt("ticket_type_id"));
                    ticketType.setLabel(jsonObject.getString("ticket_type_label"));
                    // Prices are read as whole numbers.
                    ticketType.setPriceOneDirection(jsonObject.getInt("price_one_direction"));
                    ticketType.setPriceTwoDirection(jsonObject.getInt("price_two_directions"));
                    mLoadedTypes.add(ticketType);
                }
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
        protected void onPostExecute(Boolean aBoolean) {
            // The list is appended, not replaced, so the types are added only once per task run.
            mTicketTypes.addAll(mLoadedTypes);
            if(mTicketTypes.size()==0){
                return;
            }
            // Preselect the ticket type with id 1 in every passenger layout
            for(int i =0;i< mTicketTypes.size();i++){
                // Sets only the label text, not the tag, so the price in each form stays based on
                // the trip's own prices until a type is picked from the dialog.
                if(mTicketTypes.get(i).getId() == 1){
                    for(LinearLayout layout: mAdditionTicketArrayList){
                        EditText ticketTypeEditText = (EditText) layout.findViewById(R.id.edit_text_ticket_types);
                        ticketTypeEditText.setText(mTicketTypes.get(i).getLabel());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Loads the departure hours of the opposite direction on the same carrier and groups them by
     * day of week for the return pickers.
     */
    private class ReturnHoursAsyncTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog mProgressDialog = new ProgressDialog(BuyTicketActivity.this);
        private HashMap<Integer, ArrayList<String>> mLoadedHours = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            int from = mTicket.getFromDestination().getId();
            int to = mTicket.getToDestination().getId();
            HttpClient httpClient = new DefaultHttpClient();
            // The trip's destination id is sent as from and its origin id as to, so the search
            // covers the way back.
            HttpGet httpGet = new HttpGet("http://api.tickets.example/api/v_1.0/search_return.php?from=" + to + "&to="
                    + from + "&carrier_id=" + mTicket.getCarrier().getId());
            try {
                HttpResponse response = httpClient.execute(httpGet);

                String result = EntityUtils.toString(response.getEntity());
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    jsonObject.getString("arrive");
                    String depart = jsonObject.getString("depart");
                    try{
                        jsonObject.getString("courseid");
                    }catch (Exception e){

                    }
                    String daysString = jsonObject.getString("days");
                    // Removes every non-digit, e.g. "1, 3, 5" becomes "135", leaving one digit per
                    // day.
                    daysString = daysString.replaceAll("\\D+","");

                    // Each remaining digit is a day of week; collect the departure hours per day
                    for(int j =0;j<daysString.length();j++){
                        // Subtracting 48, the code of '0', turns the digit character into its
                        // number, e.g. '3' becomes day 3. Every day in the string gets this
                        // course's depart time added to its list.
                        if(mLoadedHours.get(daysString.charAt(j)-48)==null){
                            ArrayList<String>hours = new ArrayList<>();
                            hours.add(depart);
                            mLoadedHours.put(daysString.charAt(j)-48,hours);
                        }else{
                            mLoadedHours.get(daysString.charAt(j)-48).add(depart);
                        }
                    }
                }

                Log.d("TICKET_APP","mReturnDateHoursMap "+ mLoadedHours);
                // The result flag is not used; onPostExecute merges whatever was collected,
                // including a partial map after an error.
                return false;
            } catch (
                    ClientProtocolException e
                    ) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (
                    IOException e
                    ) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Merged on the UI thread, so the pickers and dialog read the map only after it is
            // complete.
            mReturnDateHoursMap.putAll(mLoadedHours);
        }
    }

    /**
     * Builds and posts the order from the current forms and dates, then opens the awaiting orders
     * screen on success.
     */
    private class CreateOrderTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks repeat taps while the order is posted; only a failure makes the button
            // clickable again.
            mBuyTicketButton.setClickable(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.tickets.example/api/v_1.0/create_order.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            double totalCost = 0.0;
            int items = 0;
            int openReturnDate = 0;
            int returnTicket = 0;

            // Open return sends both flags as 1 and no return_date. A dated return sends return=1
            // plus return_date; one way sends both flags as 0.
            if (mCheckBoxOpenReturnDate.isChecked() && mTwoWayButton.isChecked()) {
                openReturnDate = 1;
                returnTicket = 1;
            } else if (mTwoWayButton.isChecked()) {
                // The hour text must have three colon-separated numbers; "14:30:00" sets hour 14,
                // minute 30 and second 0 on the return date.
                String[] result = mEditTextReturnHours.getText().toString().split(":");

                // HOUR_OF_DAY takes 0 to 23, matching the 24-hour "HH" in dateFormat.
                mCalendarDeparture.set(Calendar.HOUR_OF_DAY, Integer.valueOf(result[0]));
                mCalendarDeparture.set(Calendar.MINUTE, Integer.valueOf(result[1]));
                mCalendarDeparture.set(Calendar.SECOND, Integer.valueOf(result[2]));

                nameValuePairs.add(new BasicNameValuePair("return_date", dateFormat.format(mCalendarDeparture.getTimeInMillis())));

                returnTicket = 1;
            }

            // Only visible forms are sent, in list order, so the five array fields stay aligned by
            // passenger and items counts them.
            for (LinearLayout linearLayout : mAdditionTicketArrayList) {
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    EditText editTextFirstName = (EditText) linearLayout.findViewById(R.id.edit_text_person_first_name);
                    EditText editTextLastName = (EditText) linearLayout.findViewById(R.id.edit_text_person_last_name);
                    EditText editTextEmail = (EditText) linearLayout.findViewById(R.id.edit_text_person_email);
                    EditText editTextPhone = (EditText) linearLayout.findViewById(R.id.edit_text_person_mobile_number);
                    EditText editTextBirthday = (EditText) linearLayout.findViewById(R.id.edit_text_person_birth_day);

                    TextView textViewTicketPrice = (TextView) linearLayout.findViewById(R.id.text_view_ticket_price);

                    nameValuePairs.add(new BasicNameValuePair("names[]", editTextFirstName.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("surnames[]", editTextLastName.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("phones[]", editTextPhone.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("emails[]", editTextEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("birth[]", editTextBirthday.getText().toString()));
                    // Splits " лв" off the price text, e.g. "25 лв" gives ["25"]; each value is
                    // sent as coast[] and added to the total, so two passengers at 25 give 50.0.
                    for(String string: textViewTicketPrice.getText().toString().split(" лв")){
                        nameValuePairs.add(new BasicNameValuePair("coast[]", string));
                        totalCost += Double.valueOf(string);
                    }

                    // One item per visible passenger form, e.g. the user plus two extras gives 3.
                    items++;
                }
            }

            // Trip-wide fields are added after the per-passenger arrays.
            nameValuePairs.add(new BasicNameValuePair("client_id", String.valueOf(SharedPreferencesHelper.getUserId(getApplicationContext()))));
            nameValuePairs.add(new BasicNameValuePair("courseid", String.valueOf(mTicket.getCourseId())));
            nameValuePairs.add(new BasicNameValuePair("total_coast", String.valueOf(totalCost)));
            nameValuePairs.add(new BasicNameValuePair("items", String.valueOf(items)));
            nameValuePairs.add(new BasicNameValuePair("open_return_date", String.valueOf(openReturnDate)));
            nameValuePairs.add(new BasicNameValuePair("return", String.valueOf(returnTicket)));

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date date = null;
            Date arrivalDate = null;
            try {
                // The trip's times are read as "HH:mm"; only their hour and minute are used,
                // joined to the chosen departure date.
                date = simpleDateFormat.parse(mTicket.getDepartureDate());
                arrivalDate = simpleDateFormat.parse(mTicket.getArrivalDate());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For a departure at 08:15 on 25/03, depart_date becomes "yyyy-MM-dd 08:15" of that
            // date.
            mCalendar.set(Calendar.MINUTE, date.getMinutes());
            mCalendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            nameValuePairs.add(new BasicNameValuePair("depart_date", dateFormat.format(mCalendar.getTimeInMillis())));

            // The arrival time is put on the same date as departure, so arrive_date uses the
            // departure day.
            mCalendar.set(Calendar.MINUTE, arrivalDate.getMinutes());
            mCalendar.set(Calendar.HOUR_OF_DAY, arrivalDate.getHours());
            nameValuePairs.add(new BasicNameValuePair("arrive_date", dateFormat.format(mCalendar.getTimeInMillis())));

            nameValuePairs.add(new BasicNameValuePair("sid", String.valueOf(mTicket.getSid())));


            try {
                // Form-encoded as UTF-8 so non-ASCII names and the price values reach the server
                // intact.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                HttpResponse response = httpClient.execute(httppost);

                String result = EntityUtils.toString(response.getEntity());

                Log.d("TICKET_APP", "result " + result);
                // Success depends only on status 200; the response body is just logged.
                return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
            } catch (ClientProtocolException e) {
                Log.e(TAG, "Error while sending POST data", e);
            } catch (IOException e) {
                Log.e(TAG, "Error while sending POST data", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the button is clickable again so the user can retry with the same data.
            if (!result) {
                mBuyTicketButton.setClickable(true);
                Toast.makeText(getApplicationContext(), "Поръчката не беше направена", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Успешно направихте поръчка", Toast.LENGTH_SHORT).show();
            // NEW_TASK is added because an application context starts the activity, and CLEAR_TOP
            // removes screens above an existing AwaitingOrders; finish removes this screen too.
            Intent intent = new Intent(getApplicationContext(), AwaitingOrders.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

}
