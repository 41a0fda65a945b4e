/*
 * Serializable data holder for one order, filled field by field through setters because there is
 * no constructor with arguments. Java serialization needs every field to be serializable as well,
 * which the int, double, String and Date fields meet.
 */
package com.mobile.tickit.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Object that represent a order in application.
 * 
 */
public class Order implements Serializable {

	private int mId;
	private int mCount;
	private double mPrice;
	private String mCityFrom;
	private String mCityTo;
	
	// order state
	// -1 = refused
	// 0 = beginning
	// 1 = waiting for payment
	// 2 = payed
	// 3 = payment expired
	// 10 = awaiting approval
	private int mState;
	
	// tickets count
	private int mTicketsCount;
	
	// departure date
	private Date mDepartureDate;
	
	// created date
	private Date mCreatedAtDate;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	/**
	 * The price is kept as a double.
	 */
	public double getPrice() {
		return mPrice;
	}

	public void setPrice(double price) {
		mPrice = price;
	}

	public String getCityFrom() {
		return mCityFrom;
	}

	public void setCityFrom(String cityFrom) {
		mCityFrom = cityFrom;
	}

	public String getCityTo() {
		return mCityTo;
	}

	public void setCityTo(String cityTo) {
		mCityTo = cityTo;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Any int is accepted without a check. The expected values are the Constants ORDER_STATE
	 * codes, and a value outside them has no label in ORDERS_MAP.
	 */
	public void setState(int state) {
		mState = state;
	}

	public int getTicketsCount() {
		return mTicketsCount;
	}

	public void setTicketsCount(int ticketsCount) {
		mTicketsCount = ticketsCount;
	}

	public Date getDepartureDate() {
		return mDepartureDate;
	}

	/**
	 * Stores the caller's Date reference, not a copy, so later changes to that Date object also
	 * change this order.
	 */
	public void setDepartureDate(Date departureDate) {
		this.mDepartureDate = departureDate;
	}

	public Date getCreatedAtDate() {
		return mCreatedAtDate;
	}

	public void setCreatedAtDate(Date createdAtDate) {
		this.mCreatedAtDate = createdAtDate;
	}

}
