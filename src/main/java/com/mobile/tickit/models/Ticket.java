/*
 * Serializable search-result ticket with company, carrier, prices, running days, start and end
 * cities and the cities on the route. Departure and arrival times are stored as raw strings. Their
 * getters reformat the stored value from HH:mm:ss to HH:mm on each call.
 */
package com.mobile.tickit.models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Represent a ticket object.
 * 
 */
public class Ticket implements Serializable {

	private String mCompany;
	private String mDepartureDate;
	private String mArrivalDate;
	/**
	 * The one-way price is a double, while the two-way price is kept as a String.
	 */
	private double mPriceOneDirection;
	private String mPriceTwoDirections;
	private ArrayList<Integer> mDaysOfWeek;
	private City mFromDestination;
	private City mToDestination;
	private Carrier mCarrier;
	private int mSid;
	private int mCourseId;
	
	// Represent cities which lies between FromDestination and ToDestination
	// on the road
	private HashMap<Integer, City> mCitiesRoad;

	/**
	 * This constructor leaves mDaysOfWeek unset, so getDaysOfWeek returns null until setDaysOfWeek
	 * is called. The no-argument constructor starts with an empty list.
	 */
	public Ticket(String company, String departureDate, String arrivalDate,
			double price1, String price2) {
		setCompany(company);
		setDepartureDate(departureDate);
		setArrivalDate(arrivalDate);
		setPriceOneDirection(price1);
		setPriceTwoDirections(price2);
	}

	public Ticket() {
		mDaysOfWeek = new ArrayList<Integer>();
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public double getPriceOneDirection() {
		return mPriceOneDirection;
	}

	public void setPriceOneDirection(double price) {
		mPriceOneDirection = price;
	}

	public String getPriceTwoDirections() {
		return mPriceTwoDirections;
	}

	public void setPriceTwoDirections(String price) {
		mPriceTwoDirections = price;
	}

	public String getDepartureDate() {
		// Returns the formatted value, not the stored one; for example, a stored "08:30:00" comes
		// back as "08:30".
		return formatHours(mDepartureDate);
	}

	public void setDepartureDate(String departureDate) {
		this.mDepartureDate = departureDate;
	}

	public String getArrivalDate() {
		return formatHours(mArrivalDate);
	}

	public void setArrivalDate(String arrivalDate) {
		this.mArrivalDate = arrivalDate;
	}

	/**
	 * Parses a time in HH:mm:ss into the calendar and prints it as HH:mm. If parsing fails, the
	 * stack trace is printed and the calendar keeps its current time, so the result is the current
	 * clock time.
	 */
	private String formatHours(String hours) {
		Calendar calendar = Calendar.getInstance();
		// Both formats use the default time zone, so the hour survives the round trip: "14:05:30"
		// becomes "14:05".
		SimpleDateFormat sp = new SimpleDateFormat("HH:mm");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

		try {
			// The parsed Date falls on the epoch day. Only its hour and minute reach the output.
			calendar.setTime(simpleDateFormat.parse(hours));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// format(Object) takes the long millisecond value as a Number.
		return sp.format(calendar.getTimeInMillis());
	}

	public ArrayList<Integer> getDaysOfWeek() {
		return mDaysOfWeek;
	}

	public void setDaysOfWeek(ArrayList<Integer> daysOfWeek) {
		this.mDaysOfWeek = daysOfWeek;
	}

	public City getFromDestination() {
		return mFromDestination;
	}

	public void setFromDestination(City fromDestination) {
		this.mFromDestination = fromDestination;
	}

	public City getToDestination() {
		return mToDestination;
	}

	public void setToDestination(City toDestination) {
		this.mToDestination = toDestination;
	}

	public Carrier getCarrier() {
		return mCarrier;
	}

	public void setCarrier(Carrier carrier) {
		this.mCarrier = carrier;
	}

	public int getSid() {
		return mSid;
	}

	public void setSid(int sid) {
		this.mSid = sid;
	}

	public HashMap<Integer, City> getCitiesRoad() {
		return mCitiesRoad;
	}

	public void setCitiesRoad(HashMap<Integer, City> citiesRoad) {
		this.mCitiesRoad = citiesRoad;
	}

	public int getCourseId() {
		return mCourseId;
	}

	public void setCourseId(int courseId) {
		this.mCourseId = courseId;
	}
	
	
}
