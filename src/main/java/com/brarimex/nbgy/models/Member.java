package com.brarimex.nbgy.models;

public class Member {
	/**
	 * "" when the login succeeded.
	 */
	public String Error = "";
}
