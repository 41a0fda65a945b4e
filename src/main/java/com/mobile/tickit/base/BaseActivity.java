/*
 * Abstract base for screens that carry a side navigation drawer. onCreate lets the subclass set
 * its layout first, then finds the drawer views inside that layout and fills the menu list with
 * items chosen by the stored login flag. The toggle button opens the drawer only after a subclass
 * calls initializeMenuOnClickListener. The back key closes an open drawer before it leaves the
 * screen.
 */
package com.mobile.tickit.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobile.tickit.R;
import com.mobile.tickit.adapters.MenuItemsArrayAdapter;
import com.mobile.tickit.models.StigniMenuItem;

/**
 * Base class for other activities.
 * Initialize Menu.
 * 
 */
public abstract class BaseActivity extends Activity {

	public DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private LinearLayout mMenuLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the findViewById calls below. The subclass layout has to contain
		// drawer_layout, menu_listview and left_drawer, or those lookups return null and the
		// following calls throw.
		initializeContentView();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mMenuLinearLayout = (LinearLayout) findViewById(R.id.menu_listview);

		// Initialize the ListView with items from menuItems Array
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The menu list is chosen once, when the activity is created, so a later login or logout
		// shows only in activities created after it.
		mDrawerList.setAdapter(new MenuItemsArrayAdapter(
				getApplicationContext(), R.layout.menu_item_layout,
				R.id.menu_item_text_view, StigniMenuItem.getMenuItems(this)));

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
	}

	/**
	 * onCreate does not call this; a subclass must call it after its layout with toggle_menu is in
	 * place, or the button has no listener.
	 */
	public void initializeMenuOnClickListener() {
		final ImageView toggleMenuButton = (ImageView) findViewById(R.id.toggle_menu);
		toggleMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(mMenuLinearLayout);
				// Hides any open soft keyboard, through the toggle button's window token, as the
				// drawer opens.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(toggleMenuButton.getWindowToken(),
						0);
			}
		});

	}

	/**
	 * Initialize content view with specific layout.
	 */
	public abstract void initializeContentView();

	@Override
	public void onBackPressed() {
		// A first back press only closes an open drawer. Only a press with the drawer closed
		// reaches the default handling, which finishes the activity.
		if (mDrawerLayout.isDrawerOpen(mMenuLinearLayout))
			mDrawerLayout.closeDrawer(mMenuLinearLayout);
		else
			super.onBackPressed();
	}
}
