/*
 * Stores one search text as a record keyed by the text itself, so equal texts share a single key.
 */
package com.brarimex.nbgy.models;

import net.tsz.afinal.annotation.sqlite.Id;

public class LastSearch {
	
	public LastSearch() {}
	public LastSearch(String lastSearchName) {
		super();
		this.lastSearchName = lastSearchName;
	}
	@Id
	private String lastSearchName;

	public String getLastSearchName() {
		return lastSearchName;
	}

	public void setLastSearchName(String lastSearchName) {
		this.lastSearchName = lastSearchName;
	}

	
}
