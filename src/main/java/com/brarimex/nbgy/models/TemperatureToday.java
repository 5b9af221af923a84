package com.brarimex.nbgy.models;

import java.util.List;

/**
 * The weather reply, filled by Gson.
 */
public class TemperatureToday {
	private String date;
	private List<TemperatureCity> results;

	public String getDate() {
		return date;
	}

	public List<TemperatureCity> getResults() {
		return results;
	}
}
