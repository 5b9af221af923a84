/*
 * Serializable news item holding a title and its content.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class NewsDefault implements Serializable {
	public String Title = "";
	public String Content = "";
}
