/*
 * Plain holder for one ticket type: an id, a label, and one-way and return prices, all set through
 * setters. Unlike Ticket, both prices here are whole numbers stored as int.
 */
package com.mobile.tickit.models;

/**
 * Ticket type object.
 * 
 */
public class TicketType {

	private int mId;
	private String mLabel;
	private int mPriceOneDirection;
	private int mPriceTwoDirection;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public int getPriceOneDirection() {
		return mPriceOneDirection;
	}

	public void setPriceOneDirection(int priceOneDirection) {
		this.mPriceOneDirection = priceOneDirection;
	}

	public int getPriceTwoDirection() {
		return mPriceTwoDirection;
	}

	public void setPriceTwoDirection(int priceTwoDirection) {
		this.mPriceTwoDirection = priceTwoDirection;
	}
}
