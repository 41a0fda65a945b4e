/*
 * Robolectric tests of the app's start and its side menu. The launcher shows the splash, which
 * after a 2000 ms wait gives way to the search screen. On that screen the drawer opens with the
 * toggle, closes on back, and lists its items according to the stored login flag. The helpers
 * openSearch, menuOf and tapMenu are package-private; openSearch is also how the search tests
 * reach the search screen.
 */
package com.mobile.tickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mobile.tickit.activities.HelpActivity;
import com.mobile.tickit.activities.LoginActivity;
import com.mobile.tickit.activities.SearchActivity;
import com.mobile.tickit.activities.SplashActivity;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;
import com.mobile.tickit.models.StigniMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

    @Test
    public void launcherShowsSplashThenOpensSearchScreen() throws Exception {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.splash_screen).isShown());
        // Nothing is started while the splash delay is still running.
        assertEquals(null, AppDriver.nextStartedClass());

        // 2000 ms of simulated time is enough for the splash to start the search screen and finish
        // itself.
        AppDriver.idleFor(2000);
        Activity search = AppDriver.follow();
        assertTrue(search instanceof SearchActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void toggleOpensDrawerAndBackClosesItBeforeLeaving() throws Exception {
        BaseActivity search = openSearch();
        View menu = search.findViewById(R.id.menu_listview);
        assertFalse(search.mDrawerLayout.isDrawerOpen(menu));

        search.findViewById(R.id.toggle_menu).performClick();
        // The drawer slides open, so its state is read only after frames.
        AppDriver.frames(search);
        assertTrue(search.mDrawerLayout.isDrawerOpen(menu));

        // The first back closes the open drawer and keeps the screen; only the second back
        // finishes it.
        search.onBackPressed();
        AppDriver.frames(search);
        assertFalse(search.mDrawerLayout.isDrawerOpen(menu));
        assertFalse(search.isFinishing());

        search.onBackPressed();
        assertTrue(search.isFinishing());
    }

    @Test
    public void menuFollowsStoredLoginFlag() throws Exception {
        ListAdapter loggedOut = menuOf(openSearch());
        assertEquals(StigniMenuItem.menuItemsNotSubscribed.size(), loggedOut.getCount());
        // Logged out, row 1 is the login item.
        assertEquals("Вход", ((StigniMenuItem) loggedOut.getItem(1)).getText());

        // A new search screen is opened after setting the flag, and its menu must then end with
        // the logout item.
        SharedPreferencesHelper.setUserLogged(org.robolectric.RuntimeEnvironment.getApplication(), true);
        ListAdapter loggedIn = menuOf(openSearch());
        assertEquals(StigniMenuItem.menuItemsSubscribed.size(), loggedIn.getCount());
        assertEquals("Изход", ((StigniMenuItem) loggedIn.getItem(loggedIn.getCount() - 1)).getText());
    }

    @Test
    public void tapOnMenuItemStartsItsScreen() throws Exception {
        BaseActivity search = openSearch();
        tapMenu(search, "Вход");
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStartedClass());
        tapMenu(search, "Помощ");
        assertEquals(HelpActivity.class.getName(), AppDriver.nextStartedClass());
    }

    /**
     * Goes through launcher and splash with the same 2000 ms wait as the first test, and returns
     * the screen started after it.
     */
    static BaseActivity openSearch() throws Exception {
        AppDriver.launch();
        AppDriver.idleFor(2000);
        return (BaseActivity) AppDriver.follow();
    }

    /** Opens the search screen, taps that menu item and starts the screen it asks for. */
    static Activity openFromMenu(String label, Class<? extends Activity> screen) throws Exception {
        tapMenu(openSearch(), label);
        Activity opened = AppDriver.follow();
        assertEquals(screen, opened.getClass());
        return opened;
    }

    static ListAdapter menuOf(Activity activity) {
        return ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
    }

    /** Taps the side menu's row with that label, as a user would after opening the drawer. */
    static void tapMenu(Activity activity, String label) {
        // Opens the drawer first, as a user must before the rows can be tapped.
        activity.findViewById(R.id.toggle_menu).performClick();
        AppDriver.frames(activity);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StigniMenuItem) list.getAdapter().getItem(i)).getText().equals(label)) {
                // The click goes to a new row view built by the adapter, not through the ListView.
                // It therefore reaches only a listener the adapter set on that row.
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }
}
