/*
 * Robolectric tests of the account flows: log in, register, the terms dialogs and log out, each
 * driven through the real screens by AppDriver. After a click, AppDriver.idle runs the task
 * results that were posted to the main thread, and only then do the assertions look at toasts,
 * preferences and the next intent. The logged-in flag and user id live in shared preferences, and
 * the tests read and set them directly through SharedPreferencesHelper. The tests expect the
 * backend to answer user id 1 for the first credentials and to refuse a second registration with
 * the same email.
 */
package com.mobile.tickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mobile.tickit.activities.LoginActivity;
import com.mobile.tickit.activities.LogoutActivity;
import com.mobile.tickit.activities.RegisterActivity;
import com.mobile.tickit.activities.SearchActivity;
import com.mobile.tickit.activities.SplashActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.StigniMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Same application context the screens use, so reads here see what the screens wrote to
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logInFromMenuStoresUserAndOpensLoggedInSearch() throws Exception {
        // Reaches the login screen through the app's menu rather than opening it directly.
        Activity login = StartAndMenuTest.openFromMenu("Вход", LoginActivity.class);

        logIn(login, "ivan@example.com", "parola123");

        assertEquals(app.getString(R.string.on_successfull_log_in), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesHelper.isUserLogged(app));
        assertEquals(1, SharedPreferencesHelper.getUserId(app));
        // Starts whatever screen the login screen asked for, so the type check below tests the
        // real next screen.
        Activity search = AppDriver.follow();
        assertTrue(search instanceof SearchActivity);
        // A logged-in search screen shows the subscribed menu, so its item count equals that
        // list's size.
        assertEquals(StigniMenuItem.menuItemsSubscribed.size(), StartAndMenuTest.menuOf(search).getCount());
    }

    @Test
    public void logInRefusesEmptyFieldAndWrongPassword() throws Exception {
        Activity login = AppDriver.open(LoginActivity.class, new android.content.Intent());

        // A password of a single space must count as empty, so the login check is expected to
        // ignore blank input.
        logIn(login, "ivan@example.com", " ");
        assertEquals(app.getString(R.string.fill_all_the_information), ShadowToast.getTextOfLatestToast());

        logIn(login, "ivan@example.com", "wrong");
        assertEquals(app.getString(R.string.incorrect_email_or_password), ShadowToast.getTextOfLatestToast());
        // Null means neither failed attempt started another screen.
        assertNull(AppDriver.nextStartedClass());
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesHelper.isUserLogged(app));
    }

    @Test
    public void registerChecksTermsThenPasswordsThenRequiredFields() throws Exception {
        // The mobile field is left empty here, so every rule but the required-fields one can be
        // met one at a time.
        Activity register = AppDriver.open(RegisterActivity.class, new android.content.Intent());
        fillRegistration(register, "", "secret1", "secret2");

        // Each click reports only the first rule that is not met, so fixing them in turn shows the
        // order: terms of use, payment terms, matching passwords, required fields.
        assertRegisterToast(register, R.string.accept_terms_of_use);
        ((CheckBox) register.findViewById(R.id.activity_register_check_box_terms)).setChecked(true);
        assertRegisterToast(register, R.string.accept_terms_of_payment);
        ((CheckBox) register.findViewById(R.id.activity_register_check_box_payment)).setChecked(true);
        assertRegisterToast(register, R.string.password_mismatch);
        text(register, R.id.activity_register_edit_text_repeat_password, "secret1");
        // With the passwords now matching, the only gap left is the empty mobile number, so the
        // required-fields toast is what appears.
        assertRegisterToast(register, R.string.required_fields);
        // No failed validation may open another screen.
        assertNull(AppDriver.nextStartedClass());
    }

    @Test
    public void termsTextsOpenTheirDialogs() throws Exception {
        Activity register = AppDriver.open(RegisterActivity.class, new android.content.Intent());

        register.findViewById(R.id.activity_register_text_view_terms_of_use).performClick();
        // Each click replaces the latest dialog, so the dialog is read right after the click that
        // opened it.
        ShadowAlertDialog terms = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.accept_terms_of_use), terms.getTitle());
        assertEquals(app.getString(R.string.terms_of_use_text), terms.getMessage());

        register.findViewById(R.id.activity_register_text_view_payment).performClick();
        ShadowAlertDialog payment = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.accept_terms_of_payment), payment.getTitle());
        assertEquals(app.getString(R.string.terms_of_payment_text), payment.getMessage());
    }

    @Test
    public void registerCreatesUserAndLogsInOnceThenRefusesTakenEmail() throws Exception {
        Activity register = AppDriver.open(RegisterActivity.class, new android.content.Intent());
        // fillRegistration always uses the same email, so the second registration below must hit
        // the duplicate check.
        fillRegistration(register, "0887000111", "secret1", "secret1");
        acceptTerms(register);
        register.findViewById(R.id.activity_register_button_register).performClick();
        AppDriver.idle();

        assertTrue(SharedPreferencesHelper.isUserLogged(app));
        // Greater than 1 because id 1 is the existing user from the login tests, and the new
        // account gets an id of its own.
        assertTrue(SharedPreferencesHelper.getUserId(app) > 1);
        assertEquals(SearchActivity.class.getName(), AppDriver.nextStartedClass());

        // Only the flag is cleared, so the second attempt starts logged out; a refused
        // registration must leave it false.
        SharedPreferencesHelper.setUserLogged(app, false);
        Activity again = AppDriver.open(RegisterActivity.class, new android.content.Intent());
        fillRegistration(again, "0887000111", "secret1", "secret1");
        acceptTerms(again);
        again.findViewById(R.id.activity_register_button_register).performClick();
        AppDriver.idle();

        assertEquals(app.getString(R.string.duplicate_user), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferencesHelper.isUserLogged(app));
        assertNull(AppDriver.nextStartedClass());
    }

    @Test
    public void logOutClearsFlagAndStartsOverLoggedOut() throws Exception {
        // Starts logged in so that logging out has a flag to clear.
        SharedPreferencesHelper.setUserLogged(app, true);
        Activity logout = StartAndMenuTest.openFromMenu("Изход", LogoutActivity.class);
        assertFalse(SharedPreferencesHelper.isUserLogged(app));

        // Logging out starts over from the splash. Idling 2000 ms passes the splash's 1500 ms
        // delay, so it then starts search.
        assertTrue(AppDriver.follow() instanceof SplashActivity);
        AppDriver.idleFor(2000);
        Activity search = AppDriver.follow();
        // The fresh search screen must show the menu for users who are not logged in.
        assertEquals(StigniMenuItem.menuItemsNotSubscribed.size(), StartAndMenuTest.menuOf(search).getCount());
    }

    /**
     * Fills both fields, clicks login, then idles, so the login task's toast, preference writes
     * and next intent are all in place before the caller asserts.
     */
    private static void logIn(Activity login, String email, String password) {
        text(login, R.id.activity_login_edit_text_email, email);
        text(login, R.id.activity_login_edit_text_password, password);
        login.findViewById(R.id.activity_login_button_login).performClick();
        AppDriver.idle();
    }

    /**
     * Only the mobile number and the passwords vary. The names and email stay fixed, which the
     * duplicate-email test depends on.
     */
    private static void fillRegistration(Activity register, String mobile, String password, String repeat) {
        text(register, R.id.activity_register_edit_text_first_name, "Мария");
        text(register, R.id.activity_register_edit_text_last_name, "Георгиева");
        text(register, R.id.activity_register_edit_text_email, "maria@example.com");
        text(register, R.id.activity_register_edit_text_password, password);
        text(register, R.id.activity_register_edit_text_repeat_password, repeat);
        text(register, R.id.activity_register_edit_text_mobile, mobile);
    }

    private static void acceptTerms(Activity register) {
        ((CheckBox) register.findViewById(R.id.activity_register_check_box_terms)).setChecked(true);
        ((CheckBox) register.findViewById(R.id.activity_register_check_box_payment)).setChecked(true);
    }

    /**
     * No idle here, because the validation toasts are expected to appear during the click itself.
     */
    private void assertRegisterToast(Activity register, int message) {
        register.findViewById(R.id.activity_register_button_register).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Package-visible so the other test classes fill fields the same way. The id must belong to an
     * EditText, or the cast fails.
     */
    static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
