/*
 * Pairs a help title with its HTML body; the constructor takes the title first, then the html.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * 帮助内容
 * 
 * 
 */
public class HelpContent implements Serializable {

	public String html;
	public String title;

	public HelpContent(String title, String html) {
		this.html = html;
		this.title = title;
	}
}
