package com.mobile.tickit.models;

/**
 * Ticket type object.
 * 
 */
public class TicketType {

	/**
	 * Prices are held as whole ints, so fractional amounts cannot be stored.
	 */
	private int mId;
	private String mLabel;
	private int mPrizeOneDirection;
	private int mPrizeTwoDirection;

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

	public int getPrizeOneDirection() {
		return mPrizeOneDirection;
	}

	public void setPrizeOneDirection(int prizeOneDirection) {
		this.mPrizeOneDirection = prizeOneDirection;
	}

	public int getPrizeTwoDirection() {
		return mPrizeTwoDirection;
	}

	public void setPrizeTwoDirection(int prizeTwoDirection) {
		this.mPrizeTwoDirection = prizeTwoDirection;
	}
}
