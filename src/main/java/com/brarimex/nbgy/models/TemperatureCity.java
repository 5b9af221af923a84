/*
 * One city in the weather reply, holding its list of days.
 */
package com.brarimex.nbgy.models;

import java.util.List;

public class TemperatureCity {
	private List<TemperatureDays> weather_data;

	public List<TemperatureDays> getWeather_data() {
		return weather_data;
	}
}
