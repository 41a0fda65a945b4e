package com.mobile.tickit.models;

import java.io.Serializable;

/**
 * A city from the server's catalogue. It travels in intents and inside {@link Ticket}.
 * 
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId;
	private String mName;
	private String mCategory;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		mCategory = category;
	}
}
