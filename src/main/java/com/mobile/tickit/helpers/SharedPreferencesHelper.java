package com.mobile.tickit.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Helper class with methods to access shared preferences.
 * 
 */
public class SharedPreferencesHelper {

	/**
	 * Name of the private preferences file. Changing it drops the stored login flag and user id.
	 */
	private static final String PREFERENCES_FILE_NAME = "com.mobile.stignibg";

	/**
	 * Return true if user is logged in application.
	 * 
	 * @param context
	 *            Context of container
	 * @return Boolean value, true if user is logged, false otherwise
	 */
	public static boolean isUserLogged(Context context) {
		// A missing key reads as false, so a fresh install counts as logged out.
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		boolean is_user_logged = settings.getBoolean(Constants.IS_USER_LOGGED,
				false);
		Log.d("STIGNI", "ise user logged " + is_user_logged);
		return is_user_logged;
	}

	/**
	 * Set user login/logout
	 * 
	 * @param context
	 *            {@link Context} of app
	 * @param isLogin
	 *            Boolean login/logout
	 */
	public static void setUserLogged(Context context, boolean isLogin) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// apply() writes to disk asynchronously, but later reads in the same process already see
		// the new value.
		settings.edit().putBoolean(Constants.IS_USER_LOGGED, isLogin).apply();
	}

	/**
	 * Set userId.
	 * 
	 * @param context
	 *            {@link Context} of app
	 * @param userId
	 *            User id
	 */
	public static void setUserId(Context context, int userId) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putInt(Constants.USER_ID, userId).apply();
	}

	/**
	 * Return userId.
	 * 
	 * @param context
	 *            {@link Context} of app.
	 * @return Return user id
	 */
	public static int getUserId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// Returns -1 when no id has been stored.
		return settings.getInt(Constants.USER_ID, -1);
	}
}
