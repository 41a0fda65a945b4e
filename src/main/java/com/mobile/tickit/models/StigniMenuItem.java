/*
 * Drawer menu entry made of an icon resource, a label and the BaseActivity subclass it opens. Two
 * static lists hold the entries for logged-in and logged-out users, and getMenuItems picks one of
 * them by the login flag from SharedPreferencesHelper. BaseActivity passes the returned list to
 * its menu adapter.
 */
package com.mobile.tickit.models;

import android.content.Context;

import com.mobile.tickit.R;
import com.mobile.tickit.activities.AboutActivity;
import com.mobile.tickit.activities.AwaitingOrders;
import com.mobile.tickit.activities.ContactsActivity;
import com.mobile.tickit.activities.HelpActivity;
import com.mobile.tickit.activities.LoginActivity;
import com.mobile.tickit.activities.LogoutActivity;
import com.mobile.tickit.activities.MyProfileActivity;
import com.mobile.tickit.activities.OrdersActivity;
import com.mobile.tickit.activities.RegisterActivity;
import com.mobile.tickit.activities.SearchActivity;
import com.mobile.tickit.base.BaseActivity;
import com.mobile.tickit.helpers.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Represent menu item used in menu listVeiw.
 * 
 */
public class StigniMenuItem {

	private int mImage;
	private String mText;
	// Activity class, used to open corresponding activity after selecting item.
	private Class<? extends BaseActivity> mActivityClass;

	/**
	 * Logged-in menu of eight entries, with orders, tickets, profile and logout but no login or
	 * register. It is built once when the class loads and returned itself rather than copied, so
	 * any change to it shows in every later drawer.
	 */
	public static ArrayList<StigniMenuItem> menuItemsSubscribed = new ArrayList<StigniMenuItem>() {
		private static final long serialVersionUID = 1L;

		{
			add(new StigniMenuItem(R.drawable.menu_icon_search, "Стигни",
					SearchActivity.class));
			// Orders and tickets both use the ticket icon.
			add(new StigniMenuItem(R.drawable.menu_icon_ticket, "Поръчки",
					AwaitingOrders.class));
			add(new StigniMenuItem(R.drawable.menu_icon_ticket, "Билети",
					OrdersActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_my_profle,
					"Моят профил", MyProfileActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_help, "Помощ",
					HelpActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_contact, "Контакти",
					ContactsActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_aboutus, "За нас",
					AboutActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_logout, "Изход",
					LogoutActivity.class));
		}
	};

	/**
	 * Logged-out menu of six entries. Here About comes before Contacts, the reverse of the
	 * logged-in list.
	 */
	public static ArrayList<StigniMenuItem> menuItemsNotSubscribed = new ArrayList<StigniMenuItem>() {
		private static final long serialVersionUID = 1L;

		{
			add(new StigniMenuItem(R.drawable.menu_icon_search, "Стигни",
					SearchActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_login, "Вход",
					LoginActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_register,
					"Регистрация", RegisterActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_help, "Помощ",
					HelpActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_aboutus, "За нас",
					AboutActivity.class));
			add(new StigniMenuItem(R.drawable.menu_icon_contact, "Контакти",
					ContactsActivity.class));
		}
	};

	/**
	 * activityClass is the activity opened when the item is chosen. Only BaseActivity subclasses are
	 * accepted.
	 */
	public StigniMenuItem(int image, String text,
			Class<? extends BaseActivity> activityClass) {
		setImage(image);
		setText(text);
		setActivityClass(activityClass);
	}
	
	
	/**
	 * Re-reads the stored flag on each call. For example, when no flag is saved it defaults to
	 * false and this returns menuItemsNotSubscribed.
	 */
	public static ArrayList<StigniMenuItem> getMenuItems(Context context) {
		return (SharedPreferencesHelper.isUserLogged(context)) ? menuItemsSubscribed
				: menuItemsNotSubscribed;
	}

	public int getImage() {
		return mImage;
	}

	public void setImage(int image) {
		mImage = image;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public Class<? extends BaseActivity> getActivityClass() {
		return mActivityClass;
	}

	/**
	 * The generic bound lets the compiler reject any class that does not extend BaseActivity.
	 */
	public void setActivityClass(Class<? extends BaseActivity> activityClass) {
		mActivityClass = activityClass;
	}

}
