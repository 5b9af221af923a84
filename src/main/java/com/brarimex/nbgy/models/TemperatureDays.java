/*
 * One day of a city's weather: date, picture URL, weather, wind and temperature, read through
 * getters. Every field starts as an empty string.
 */
package com.brarimex.nbgy.models;

public class TemperatureDays {
	private String date = "";
	private String dayPictureUrl = "";
	private String weather = "";
	private String wind = "";
	private String temperature = "";

	public String getDate() {
		return date;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}

	public String getTemperature() {
		return temperature;
	}
}
