/*
 * Robolectric tests that walk the app from city search to a placed order. They type a prefix into
 * the from and to fields, pick suggestions, and open the result list for a city pair. They expand
 * and reuse result rows, then fill the buy screen until an order is made, refused or blocked by a
 * check. The private helpers chain the steps. results opens the result screen with two City
 * extras. buyFromResults stores a login flag and user id before tapping buy on the first row.
 * chooseDate drives the date picker to the next matching weekday.
 */
package com.mobile.tickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.tickit.activities.AwaitingOrders;
import com.mobile.tickit.activities.BuyTicketActivity;
import com.mobile.tickit.activities.SearchActivity;
import com.mobile.tickit.activities.SearchResultActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.City;
import com.mobile.tickit.models.Item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAndBuyTest {
    /**
     * Toast text the buy screen shows when a picked departure or return date falls on a day the
     * course does not run; the departure field is left empty afterwards.
     */
    private static final String WRONG_DAY = "Изберете подходящ ден от седмицата";
    /**
     * Toast text the buy button gives while a required field, such as an extra passenger form or
     * the return date, is still empty.
     */
    private static final String FILL_ALL = "Попълнете цялата информация за билета!";

    @Test
    public void searchListsMatchingCitiesByCategoryAndOpensResultsForPickedPair() throws Exception {
        // Reaches the search screen through the launcher and the splash, as a user does, not by
        // opening SearchActivity directly.
        Activity search = StartAndMenuTest.openSearch();
        AutoCompleteTextView from = search.findViewById(R.id.edit_text_from);
        type(from, "Со");
        ListAdapter suggestions = from.getAdapter();
        // Four rows come back for this prefix. The loop requires each row whose text starts with
        // one of the two group titles to be disabled, so it can't be picked, and every other row
        // to be enabled.
        assertEquals(4, suggestions.getCount());
        for (int i = 0; i < 4; i++) {
            boolean header = ((Item) suggestions.getItem(i)).getText().startsWith("Градове")
                    || ((Item) suggestions.getItem(i)).getText().startsWith("Курорти");
            assertEquals(!header, suggestions.isEnabled(i));
        }
        pick(from, "София");
        AutoCompleteTextView to = search.findViewById(R.id.edit_text_to);
        // A lower-case prefix still has to offer the capitalised city, or pick fails with an
        // AssertionError.
        type(to, "бур");
        pick(to, "Бургас");

        // Reach starts the result screen only once both fields hold picked cities. That screen
        // must echo both names and list a single course for this pair.
        search.findViewById(R.id.button_reach_button).performClick();
        Activity results = AppDriver.follow();
        assertTrue(results instanceof SearchResultActivity);
        assertEquals("София", ((TextView) results.findViewById(R.id.text_view_from)).getText().toString());
        assertEquals("Бургас", ((TextView) results.findViewById(R.id.text_view_to)).getText().toString());
        assertEquals(1, ((ListView) results.findViewById(R.id.search_results)).getAdapter().getCount());
    }

    @Test
    public void reachChecksFromThenToThenAPickedCity() throws Exception {
        // Opened directly, without the splash, since only the order of the field checks is under
        // test.
        Activity search = AppDriver.open(SearchActivity.class, new Intent());
        AutoCompleteTextView from = search.findViewById(R.id.edit_text_from);
        AutoCompleteTextView to = search.findViewById(R.id.edit_text_to);
        View reach = search.findViewById(R.id.button_reach_button);

        // With both fields empty, the from field is reported first.
        reach.performClick();
        assertEquals(search.getString(R.string.enter_from_destination), ShadowToast.getTextOfLatestToast());
        type(from, "Со");
        reach.performClick();
        assertEquals(search.getString(R.string.enter_to_destination), ShadowToast.getTextOfLatestToast());
        // Both fields now hold text but neither holds a picked city, and the complaint is about
        // the from city, ahead of the to city.
        type(to, "Пл");
        reach.performClick();
        assertEquals(search.getString(R.string.select_city_from), ShadowToast.getTextOfLatestToast());
        // This pick comes after the to field took the focus, and reach still asks for the from
        // city.
        pick(from, "София");
        reach.performClick();
        assertEquals(search.getString(R.string.select_city_from), ShadowToast.getTextOfLatestToast());
        type(from, "Со");
        pick(from, "София");
        type(to, "Пл");
        pick(to, "Пловдив");
        // Retyping the from field after both cities were picked undoes the from pick. Reach asks
        // for it again and, as checked next, starts no screen at all.
        type(from, "Вар");
        reach.performClick();
        assertEquals(search.getString(R.string.select_city_from), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStartedClass());
    }

    @Test
    public void resultRowsShowTimesPriceDaysAndToggleRoute() throws Exception {
        // Cities 1 and 2 give two courses: row 0 with a one-way price, row 1 without.
        ListView list = results(1, "София", 2, "Пловдив").findViewById(R.id.search_results);
        assertEquals(2, list.getAdapter().getCount());

        View buyable = list.getAdapter().getView(0, null, list);
        assertEquals("08:30", text(buyable, R.id.search_results_from_text_view));
        assertEquals("14:45", text(buyable, R.id.search_results_to_text_view));
        assertEquals("35.0 лв", text(buyable, R.id.search_results_price_text_view));
        // The buy button shows only because this course has a one-way price; row 1 below hides it.
        assertEquals(View.VISIBLE, buyable.findViewById(R.id.button_buy).getVisibility());
        int[] days = {R.id.button_monday, R.id.button_tuesday, R.id.button_wednesday, R.id.button_thursday,
                R.id.button_friday, R.id.button_saturday, R.id.button_sunday};
        for (int day = 0; day < 7; day++) {
            // Row 0 runs on Monday, Wednesday and Friday. Indexes 0, 2 and 4 are even and below 5,
            // so they get the "on" background. Index 6, Sunday, is even but not below 5, so it
            // stays off like Saturday.
            int expected = day % 2 == 0 && day < 5 ? R.drawable.days_of_week : R.drawable.days_of_week_off;
            assertEquals(expected, shadowOf(buyable.findViewById(days[day]).getBackground()).getCreatedFromResId());
        }

        View details = buyable.findViewById(R.id.search_results_hidden_linear_layout);
        // A tap toggles the hidden details holding the carrier and the stops in route order; a
        // second tap hides them again.
        buyable.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Балкан Експрес", text(buyable, R.id.search_results_text_view_carrier));
        assertEquals("София - Пловдив - Стара Загора - Бургас - Слънчев бряг",
                text(buyable, R.id.search_results_text_view_cities));
        buyable.performClick();
        assertEquals(View.GONE, details.getVisibility());
        // A third tap leaves the details open, so the next step proves that reuse resets them.
        buyable.performClick();

        // The open row is reused for the weekend course with no one-way price.
        View noOneWayPrice = list.getAdapter().getView(1, buyable, list);
        // " - " takes the place of the missing one-way price, and the buy button is hidden, so
        // this course can't be bought one way.
        assertEquals(" - ", text(noOneWayPrice, R.id.search_results_price_text_view));
        assertEquals(View.GONE, noOneWayPrice.findViewById(R.id.button_buy).getVisibility());
        // The details open on the reused row must come back collapsed.
        assertEquals(View.GONE, details.getVisibility());
        for (int day = 0; day < 7; day++) {
            // Row 1 runs only at the weekend, indexes 5 and 6.
            int expected = day >= 5 ? R.drawable.days_of_week : R.drawable.days_of_week_off;
            assertEquals(expected, shadowOf(noOneWayPrice.findViewById(days[day]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void resultListChangesOnlyWhenTheMainThreadShowsTheAnswer() throws Exception {
        // Handed to openHeld. After the held work is run with runInBackground, the list must still
        // be empty, and it fills only once idle runs. The adapter therefore changes only on the
        // main thread.
        List<Runnable> held = new ArrayList<>();
        Activity results = AppDriver.openHeld(SearchResultActivity.class, new Intent()
                .putExtra("from_direction", city(1, "София")).putExtra("to_direction", city(2, "Пловдив")), held);
        AppDriver.runInBackground(held);
        ListView list = results.findViewById(R.id.search_results);
        assertEquals(0, list.getAdapter().getCount());
        AppDriver.idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void noCourseShowsNoResultsText() throws Exception {
        // City 22 to city 1 yields no course, so the no-results text shows over an empty list.
        Activity results = results(22, "Банско", 1, "София");
        assertEquals(View.VISIBLE, results.findViewById(R.id.text_view_no_results_found).getVisibility());
        assertEquals(0, ((ListView) results.findViewById(R.id.search_results)).getAdapter().getCount());
    }

    @Test
    public void buyOneWayTicketCreatesOrderShownInOrders() throws Exception {
        Activity buy = buyFromResults(4, "Бургас");
        // The name and default ticket type are filled in for the logged-in user 1 set by
        // buyFromResults; nothing is typed here.
        assertEquals("Иван", text(buy, R.id.edit_text_person_first_name));
        assertEquals("Редовен", text(buy, R.id.edit_text_ticket_types));
        assertEquals("35.0 лв", text(buy, R.id.text_view_ticket_price));

        // Monday is one of this course's running days, so the date is accepted and the form is
        // complete.
        chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.MONDAY);
        buy.findViewById(R.id.button_buy_ticket).performClick();
        AppDriver.idle();

        Activity orders = AppDriver.follow();
        assertTrue(orders instanceof AwaitingOrders);
        ListView list = orders.findViewById(R.id.order_search_results);
        // The new order is the last row. Its destination shows the course's first and last stop,
        // not the searched pair, with the price in a longer currency word than on the buy screen.
        View newest = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("София / Слънчев бряг", text(newest, R.id.order_item_text_view_destination));
        assertEquals("35.0 лева", text(newest, R.id.order_item_text_view_price));
        assertEquals(orders.getString(R.string.order_state_awaiting_approval), text(newest, R.id.order_item_text_view_order_state));
    }

    @Test
    public void orderTheServerRefusesIsNotShownAsMade() throws Exception {
        // Nobody logged in, so no profile loads: the passenger's data is typed in.
        ListView list = results(1, "София", 4, "Бургас").findViewById(R.id.search_results);
        // Without a login the buy button still opens the buy screen, but every passenger field
        // must be typed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_buy).performClick();
        Activity buy = AppDriver.follow();
        AccountTest.text(buy, R.id.edit_text_person_first_name, "Мария");
        AccountTest.text(buy, R.id.edit_text_person_last_name, "Георгиева");
        AccountTest.text(buy, R.id.edit_text_person_email, "maria@example.com");
        AccountTest.text(buy, R.id.edit_text_person_mobile_number, "0887000111");
        // The birth date is typed month first, as month-day-year.
        AccountTest.text(buy, R.id.edit_text_person_birth_day, "05-20-1995");
        chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.MONDAY);

        buy.findViewById(R.id.button_buy_ticket).performClick();
        AppDriver.idle();
        // The refusal shows as a toast, no screen is started and the buy screen stays open with
        // the typed data.
        assertEquals("Поръчката не беше направена", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStartedClass());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void departureDateKeepsToTheCourseRunningDays() throws Exception {
        Activity buy = buyFromResults(4, "Бургас");
        // Tuesday is not a running day of this course: the toast appears and the field is left
        // empty.
        chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.TUESDAY);
        assertEquals(WRONG_DAY, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(buy, R.id.edit_text_departure_date_from));

        // An accepted date is shown as day/month/year, computed here from the same Calendar the
        // picker was given.
        Calendar friday = chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.FRIDAY);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(friday.getTime()), text(buy, R.id.edit_text_departure_date_from));
    }

    @Test
    public void ticketTypeAndDirectionSetThePrices() throws Exception {
        Activity buy = buyFromResults(4, "Бургас");
        buy.findViewById(R.id.edit_text_ticket_types).performClick();
        // Item 1 of the ticket type list is the student type; the first passenger's price follows
        // the chosen type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Студентски", text(buy, R.id.edit_text_ticket_types));
        // Prices of a chosen type print without decimals, unlike the course's default price "35.0
        // лв".
        assertEquals("28 лв", text(buy, R.id.text_view_ticket_price));

        // Two ways shows the return date rows and switches both shown prices to two-way amounts.
        // The student price goes from 28 to 48, and the second passenger form, still on the
        // default type, shows 60.
        buy.findViewById(R.id.two_way_button).performClick();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.table_row_return_date).getVisibility());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.table_row_open_return_date).getVisibility());
        assertEquals("48 лв", text(buy, R.id.text_view_ticket_price));
        View secondPassenger = buy.findViewById(R.id.layout_addition_ticket_1);
        assertEquals("60 лв", text(secondPassenger, R.id.text_view_ticket_price));
        buy.findViewById(R.id.edit_text_ticket_types).performClick();
        // Item 2 is a type priced 30 two ways and, as checked below, 18 one way.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("30 лв", text(buy, R.id.text_view_ticket_price));

        // Back to one way hides the return rows again and restores the one-way prices: 18 for the
        // first passenger's type and the course's 35.0 for the default type of the second.
        buy.findViewById(R.id.one_way_button).performClick();
        assertEquals(View.GONE, buy.findViewById(R.id.table_row_return_hour).getVisibility());
        assertEquals("18 лв", text(buy, R.id.text_view_ticket_price));
        assertEquals("35.0 лв", text(secondPassenger, R.id.text_view_ticket_price));
    }

    @Test
    public void passengersSpinnerShowsFormsThatBuyNeedsFilled() throws Exception {
        Activity buy = buyFromResults(4, "Бургас");
        chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.WEDNESDAY);
        Spinner passengers = buy.findViewById(R.id.number_of_tickets);
        // Selection index 2 must show the second extra passenger form and keep the third hidden.
        passengers.setSelection(2);
        // A spinner passes a new selection to its listener on a later layout pass, not inside
        // setSelection, so the forms are checked only after frames.
        AppDriver.frames(buy);
        assertEquals(View.VISIBLE, buy.findViewById(R.id.layout_addition_ticket_2).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.layout_addition_ticket_3).getVisibility());

        // The shown extra forms are still empty, so buy refuses and starts nothing.
        buy.findViewById(R.id.button_buy_ticket).performClick();
        assertEquals(FILL_ALL, ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStartedClass());
    }

    @Test
    public void returnDateAndHourKeepToTheReturnCourses() throws Exception {
        Activity buy = twoWaysFromMonday();
        // Two ways with neither a return date nor a return hour counts as incomplete.
        buy.findViewById(R.id.button_buy_ticket).performClick();
        assertEquals(FILL_ALL, ShadowToast.getTextOfLatestToast());

        // The return must keep to the return courses' own days: Monday is refused and Thursday
        // accepted.
        chooseDate(buy, R.id.edit_text_return_date, Calendar.MONDAY);
        assertEquals(WRONG_DAY, ShadowToast.getTextOfLatestToast());
        chooseDate(buy, R.id.edit_text_return_date, Calendar.THURSDAY);
        assertFalse(text(buy, R.id.edit_text_return_date).isEmpty());

        buy.findViewById(R.id.edit_text_return_hours).performClick();
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        // Only one return course fits, so the hour list has a single entry.
        assertEquals(1, hours.getListView().getAdapter().getCount());
        shadowOf(hours).clickOnItem(0);
        // The chosen hour is written with seconds.
        assertEquals("09:00:00", text(buy, R.id.edit_text_return_hours));

        buy.findViewById(R.id.button_buy_ticket).performClick();
        AppDriver.idle();
        // With the return filled in, the order goes through and the orders screen is asked for.
        assertEquals(AwaitingOrders.class.getName(), AppDriver.nextStartedClass());
    }

    @Test
    public void openReturnDateNeedsNoReturnDate() throws Exception {
        Activity buy = twoWaysFromMonday();
        // Ticking the open return date lets buy succeed while the return date and hour stay empty.
        buy.findViewById(R.id.checkbox_open_return_date).performClick();
        buy.findViewById(R.id.button_buy_ticket).performClick();
        AppDriver.idle();
        assertEquals(AwaitingOrders.class.getName(), AppDriver.nextStartedClass());
    }

    /** Types into a city field and waits for the stand-in's suggestions to show. */
    private static void type(AutoCompleteTextView field, String typed) throws InterruptedException {
        // The window manager's word that the window is visible, as a phone gives it: the
        // suggestions drop down only in a visible window.
        field.getViewRootImpl().dispatchAppVisibility(true);
        // The drop-down appears only for a focused field, so focus comes before the text that
        // starts filtering.
        field.requestFocus();
        field.setText(typed);
        // Filtering finishes after setText returns, so this waits until the popup is up and holds
        // at least one row.
        AppDriver.until(() -> field.isPopupShowing() && field.getAdapter().getCount() > 0);
    }

    /**
     * Matches the suggestion text exactly, then selects and completes it as a tap on that row
     * would; no match fails the test.
     */
    private static void pick(AutoCompleteTextView field, String city) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (((Item) field.getAdapter().getItem(i)).getText().equals(city)) {
                field.setListSelection(i);
                field.performCompletion();
                return;
            }
        }
        throw new AssertionError("no suggestion " + city);
    }

    /**
     * Skips the search screen: the pair goes straight in as City extras with only id and name set.
     */
    private static Activity results(int fromId, String fromName, int toId, String toName) {
        return AppDriver.open(SearchResultActivity.class, new Intent().putExtra("from_direction", city(fromId, fromName))
                .putExtra("to_direction", city(toId, toName)));
    }

    /** Logged in as the known user, opens the first course from Sofia to that city and taps buy. */
    private static Activity buyFromResults(int toId, String toName) throws Exception {
        // Both values are stored before the result screen opens, and the buy screen later takes
        // its prefilled data from user 1.
        SharedPreferencesHelper.setUserLogged(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesHelper.setUserId(RuntimeEnvironment.getApplication(), 1);
        ListView list = results(1, "София", toId, toName).findViewById(R.id.search_results);
        // Row 0 must be a course with a one-way price; otherwise its buy button is hidden.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_buy).performClick();
        Activity buy = AppDriver.follow();
        assertTrue(buy instanceof BuyTicketActivity);
        return buy;
    }

    /** The buy screen of the course from Sofia to Burgas, two ways, leaving next Monday. */
    private static Activity twoWaysFromMonday() throws Exception {
        Activity buy = buyFromResults(4, "Бургас");
        chooseDate(buy, R.id.edit_text_departure_date_from, Calendar.MONDAY);
        buy.findViewById(R.id.two_way_button).performClick();
        return buy;
    }

    /** Opens the date field's picker and sets the first such weekday from tomorrow on. */
    private static Calendar chooseDate(Activity buy, int field, int weekday) {
        // Starts one day ahead, so on a Monday asking for Monday gives the Monday seven days
        // later, never today.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DATE, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != weekday);
        buy.findViewById(field).performClick();
        // The cast requires the tapped field to have opened a DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // updateDate only moves the picker; the positive button is what hands the date to the
        // screen for its weekday check.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return day;
    }

    private static City city(int id, String name) {
        City city = new City();
        city.setId(id);
        city.setName(name);
        return city;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
