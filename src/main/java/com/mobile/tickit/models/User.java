/*
 * Holds each profile field as a plain mutable value with a getter and setter and no checks. The
 * birthday stays a string in the server's format, so parsing it is left to the code that reads it.
 */
package com.mobile.tickit.models;

/**
 * The logged-in user's profile, as the server returns it.
 * 
 */
public class User {

	private int mId;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mPhone;
	// As the server sends it: "yyyy-MM-dd HH:mm:ssZ"
	private String mBirthDay;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getBirthDay() {
		return mBirthDay;
	}

	/**
	 * Stored as given, with no check that it matches the format noted above.
	 */
	public void setBirthDay(String birthDay) {
		mBirthDay = birthDay;
	}
}
