/*
 * Robolectric tests for the order lists, the refuse and buy actions on an order row, and the
 * profile screen's load and update. Before each test, user 1 is marked as logged in, so every
 * screen loads that user's data. Order rows are found by their displayed id through row(), which
 * binds every adapter position afresh. The held-executor test instead keeps the AsyncTask work
 * unrun, to show that results reach the list only when the main thread runs them. The profile
 * tests check what the form shows, what an update reports and what reopening the screen reads
 * back.
 */
package com.mobile.tickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.tickit.activities.AwaitingOrders;
import com.mobile.tickit.activities.MyProfileActivity;
import com.mobile.tickit.activities.OrdersActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersAndProfileTest {

    /**
     * Runs before each test, because the order and profile screens look up their data for the
     * stored user id.
     */
    @Before
    public void logInKnownUser() {
        SharedPreferencesHelper.setUserLogged(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesHelper.setUserId(RuntimeEnvironment.getApplication(), 1);
    }

    @Test
    public void ticketsMenuListsTheUsersBeginningOrders() throws Exception {
        Activity tickets = StartAndMenuTest.openFromMenu("Билети", OrdersActivity.class);
        ListView list = tickets.findViewById(R.id.order_search_results);
        // The tickets screen lists only orders in the beginning state, and user 1 has one of them,
        // order 501.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("#501", text(row, R.id.order_item_text_view_order_id));
        assertEquals("София / Бургас", text(row, R.id.order_item_text_view_destination));
        // The price is the number's default decimal text followed by a unit, so it reads 35.0
        // rather than 35.
        assertEquals("35.0 лева", text(row, R.id.order_item_text_view_price));
        assertEquals("1", text(row, R.id.order_item_text_view_tickets_count));
        assertEquals(tickets.getString(R.string.order_state_beginning), text(row, R.id.order_item_text_view_order_state));
        // An order in the beginning state offers no action, so its button is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.activity_order_buy_button).getVisibility());
    }

    @Test
    public void ordersMenuListsAllOrdersWithStateLabels() throws Exception {
        Activity orders = StartAndMenuTest.openFromMenu("Поръчки", AwaitingOrders.class);
        assertEquals(orders.getString(R.string.orders), text(orders.getWindow().getDecorView(), R.id.order_acitivity_header_text_view));
        ListView list = orders.findViewById(R.id.order_search_results);
        // All five of user 1's orders are listed, 501 to 505, each checked below for its state
        // label.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(orders.getString(R.string.order_state_beginning), text(row(list, 501), R.id.order_item_text_view_order_state));
        assertEquals(orders.getString(R.string.order_state_payed), text(row(list, 503), R.id.order_item_text_view_order_state));
        assertEquals(orders.getString(R.string.order_state_refused), text(row(list, 505), R.id.order_item_text_view_order_state));
        // Orders waiting for payment show a visible button labelled with the buy text.
        View awaitingPayment = row(list, 502);
        assertEquals(orders.getString(R.string.order_state_waiting_for_payment),
                text(awaitingPayment, R.id.order_item_text_view_order_state));
        assertEquals(orders.getString(R.string.buy), text(awaitingPayment, R.id.activity_order_buy_button));
        assertEquals(View.VISIBLE, awaitingPayment.findViewById(R.id.activity_order_buy_button).getVisibility());

        // The row scrolled out is reused for the paid order 503: no buy button is left on it.
        View reused = list.getAdapter().getView(2, awaitingPayment, list);
        // Position 2 is order 503, so the recycled 502 row must be rebound with the new id and
        // with the button hidden.
        assertEquals("#503", text(reused, R.id.order_item_text_view_order_id));
        assertEquals(View.GONE, reused.findViewById(R.id.activity_order_buy_button).getVisibility());
    }

    @Test
    public void orderListsChangeOnlyWhenTheMainThreadShowsTheAnswer() throws Exception {
        // Both list screens are checked in the same way.
        for (Class<? extends Activity> screen : List.of(AwaitingOrders.class, OrdersActivity.class)) {
            List<Runnable> held = new ArrayList<>();
            // openHeld collects the background work instead of running it and does not idle, so
            // the list starts empty.
            ListView list = AppDriver.openHeld(screen, new Intent(), held).findViewById(R.id.order_search_results);
            // Runs the work on real worker threads. Its results are posted to the main looper and
            // are not applied yet.
            AppDriver.runInBackground(held);
            // Still zero, because the worker threads must not change the adapter themselves.
            assertEquals(0, list.getAdapter().getCount());
            // Running the queued main-thread work delivers the results, and only then does the
            // list fill.
            AppDriver.idle();
            assertTrue(list.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void refuseCancelsTheOrderAsTheListShowsWhenOpenedAgain() throws Exception {
        Activity orders = AppDriver.open(AwaitingOrders.class, new Intent());
        // Order 504 is awaiting approval, so its button offers refuse instead of buy.
        View awaiting = row(orders.findViewById(R.id.order_search_results), 504);
        assertEquals(orders.getString(R.string.order_state_awaiting_approval), text(awaiting, R.id.order_item_text_view_order_state));
        assertEquals(orders.getString(R.string.refuse), text(awaiting, R.id.activity_order_buy_button));
        awaiting.findViewById(R.id.activity_order_buy_button).performClick();
        // Idles so the refuse request finishes before the list is opened again.
        AppDriver.idle();

        // A fresh screen loads the orders again, so the refused state shows the change was stored
        // and not only drawn.
        Activity again = AppDriver.open(AwaitingOrders.class, new Intent());
        View refused = row(again.findViewById(R.id.order_search_results), 504);
        assertEquals(again.getString(R.string.order_state_refused), text(refused, R.id.order_item_text_view_order_state));
        assertEquals(View.GONE, refused.findViewById(R.id.activity_order_buy_button).getVisibility());
    }

    @Test
    public void buyOpensThePaymentDialogWithAClose() throws Exception {
        Activity orders = AppDriver.open(AwaitingOrders.class, new Intent());
        row(orders.findViewById(R.id.order_search_results), 502).findViewById(R.id.activity_order_buy_button).performClick();
        // The buy click must show a dialog with a fixed title and a WebView as its content.
        AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(payment.isShowing());
        assertEquals("Купи билет", shadowOf(payment).getTitle());
        assertTrue(shadowOf(payment).getView() instanceof WebView);

        // Closes through the negative button, then idles so any posted dismissal has run before
        // the check.
        payment.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertFalse(payment.isShowing());
    }

    @Test
    public void profileFillsFromStandInAndUpdateIsReadBack() throws Exception {
        Activity profile = StartAndMenuTest.openFromMenu("Моят профил", MyProfileActivity.class);
        assertEquals("Иван", text(profile, R.id.activity_my_profile_edit_text_first_name));
        assertEquals("Петров", text(profile, R.id.activity_my_profile_edit_text_last_name));
        assertEquals("ivan@example.com", text(profile, R.id.activity_my_profile_edit_text_email));
        assertEquals("0888123456", text(profile, R.id.activity_my_profile_edit_text_mobile));
        // The birthday from the server's timestamp is shown as day, month and year separated by
        // dashes.
        assertEquals("14-05-1990", text(profile, R.id.activity_my_profile_edit_text_birthday));

        profile.findViewById(R.id.activity_my_profile_edit_text_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 5 is June and the field then reads 01-06-1991.
        picker.updateDate(1991, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("01-06-1991", text(profile, R.id.activity_my_profile_edit_text_birthday));
        AccountTest.text(profile, R.id.activity_my_profile_edit_text_first_name, "Иво");
        profile.findViewById(R.id.activity_my_profile_button_update).performClick();
        AppDriver.idle();
        assertEquals(profile.getString(R.string.updated_profile), ShadowToast.getTextOfLatestToast());

        // Opening the screen again loads the profile afresh, so the changed name and birthday show
        // the update was saved.
        Activity again = AppDriver.open(MyProfileActivity.class, new Intent());
        assertEquals("Иво", text(again, R.id.activity_my_profile_edit_text_first_name));
        assertEquals("01-06-1991", text(again, R.id.activity_my_profile_edit_text_birthday));
    }

    @Test
    public void refusedUpdateSaysNotUpdated() throws Exception {
        Activity profile = AppDriver.open(MyProfileActivity.class, new Intent());
        // An empty last name must make the update fail with the not-updated toast.
        AccountTest.text(profile, R.id.activity_my_profile_edit_text_last_name, "");
        profile.findViewById(R.id.activity_my_profile_button_update).performClick();
        AppDriver.idle();
        assertEquals(profile.getString(R.string.not_updated_profile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAfterTheProfileFailedToLoadSaysNotUpdated() throws Exception {
        // No profile exists for id 99, so the form stays empty and an update from it must fail.
        SharedPreferencesHelper.setUserId(RuntimeEnvironment.getApplication(), 99);
        Activity profile = AppDriver.open(MyProfileActivity.class, new Intent());
        assertEquals("", text(profile, R.id.activity_my_profile_edit_text_first_name));
        profile.findViewById(R.id.activity_my_profile_button_update).performClick();
        AppDriver.idle();
        assertEquals(profile.getString(R.string.not_updated_profile), ShadowToast.getTextOfLatestToast());
    }

    /** The bound row of the order with that id. */
    private static View row(ListView list, int orderId) {
        // Binds each position without a recycled view until the displayed id matches, and fails
        // when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.order_item_text_view_order_id).equals("#" + orderId)) return row;
        }
        throw new AssertionError("no order #" + orderId);
    }

    /**
     * Searches from the window's decor view, so any id in the activity's layout can be found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
