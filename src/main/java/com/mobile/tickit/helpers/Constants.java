/*
 * Fixed values shared across the app: server endpoints, numeric order-state codes with Bulgarian
 * display labels in ORDERS_MAP, string keys, and social page links. SharedPreferencesHelper reads
 * and writes login data under IS_USER_LOGGED and USER_ID, and StigniMenuItem picks its menu
 * through that helper. Order's state field holds the ORDER_STATE codes.
 */
package com.mobile.tickit.helpers;

import java.util.HashMap;

/**
 * Helper class with constant attributes and methods.
 * 
 */
public class Constants {

	/**
	 * API URLs.
	 */
	public static final String API_USER_REGISTER_URL = "https://tickets.example/api/v_1.0/register.php";
	/**
	 * All API endpoints share one versioned base path, so a version change means editing every
	 * constant in this group.
	 */
	public static final String API_USER_LOGIN_URL = "https://tickets.example/api/v_1.0/login.php";
	public static final String API_USER_PROFILE_URL = "https://tickets.example/api/v_1.0/profile.php";
	public static final String API_USER_UPDATE_PROFILE_URL = "https://tickets.example/api/v_1.0/update_profile.php";
	public static final String API_TICKET_TYPES_URL = "https://tickets.example/api/v_1.0/ticket_types.php";
	public static final String API_ORDER_TICKET_URL = "https://tickets.example/api/v_1.0/create_order.php";
	public static final String API_ORDERS_URL = "https://tickets.example/api/v_1.0/orders.php";
	public static final String API_CANCEL_ORDER_TICKET_URL = "https://tickets.example/api/v_1.0/cancel_order.php";
	public static final String API_SEARCH_URL = "https://tickets.example/api/v_1.0/search.php";
	public static final String API_SEARCH_RETURN_URL = "https://tickets.example/api/v_1.0/search_return.php";
	/**
	 * Unlike the other endpoints, this one lies outside the versioned api path.
	 */
	public static final String API_CITY_SEARCH = "https://tickets.example/locations/json.html";

	/**
	 * The codes are not contiguous: 4 to 9 are unused and awaiting approval is 10, so they cannot
	 * be treated as an ordinal range.
	 */
	public static final int ORDER_STATE_REFUSED = -1;
	public static final int ORDER_STATE_BEGINNING = 0;
	public static final int ORDER_STATE_WAITING_FOR_PAYMENT = 1;
	public static final int ORDER_STATE_PAYED = 2;
	public static final int ORDER_STATE_EXPIRED_PAYMENT = 3;
	public static final int ORDER_STATE_AWAITING_APPROVAL = 10;

	/**
	 * Double-brace initialisation makes an anonymous HashMap subclass, and the annotation silences
	 * the missing serialVersionUID warning. A code with no entry gives null, for example
	 * ORDERS_MAP.get(5).
	 */
	@SuppressWarnings("serial")
	public static final HashMap<Integer, String> ORDERS_MAP = new HashMap<Integer, String>() {
		{
			put(ORDER_STATE_REFUSED, "Отказан");
			put(ORDER_STATE_BEGINNING, "Начално");
			put(ORDER_STATE_WAITING_FOR_PAYMENT, "Чака плащане");
			put(ORDER_STATE_PAYED, "Платена");
			put(ORDER_STATE_EXPIRED_PAYMENT, "Изтекъл срок за плащане");
			put(ORDER_STATE_AWAITING_APPROVAL, "Чака одобрение");
		}
	};

	public static final String FROM_DIRECTION = "from_direction";
	public static final String TO_DIRECTION = "to_direction";

	public static final String TICKET = "ticket";

	/**
	 * These name entries in the preference file used by SharedPreferencesHelper. Renaming them
	 * hides saved values, and reads then fall back to false and -1.
	 */
	public static final String IS_USER_LOGGED = "is_user_logged";
	public static final String USER_ID = "user_id";

	public static final String STIGNI_FACEBOOK_URL = "https://facebook.com/example.page";
	public static final String STIGNI_TWITTER_URL = "https://twitter.com/ExamplePage";
	public static final String STIGNI_LINKEDIN_URL = "https://www.linkedin.com/company/example-company";
}
