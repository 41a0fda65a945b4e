package com.mobile.tickit.models;

import java.io.Serializable;

/**
 * The company that runs a course. It travels inside {@link Ticket}.
 * 
 */
public class Carrier implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId;
	private String mName;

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
}
