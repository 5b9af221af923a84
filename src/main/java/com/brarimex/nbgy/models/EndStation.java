/*
 * Serializable destination station with its area, city, province, sell-station and unit codes and
 * names. Letter and abbreviation stay private behind getters and setters. LetterComparator sorts
 * stations by the letter.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * 终点站
 */
public class EndStation implements Serializable {
	public String id = "";
	public String name = "";
	public String areaCode = "";
	public String areaName = "";
	public String sellStationCode = "";
	public String cityCode = "";
	public String areaType = "";
	public String cityName = "";
	public String provinceCode = "";
	public String provinceName = "";
	public String unitID = "";
	public String unitName = "";
	private String letter = "";
	private String abbreviation = "";

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}
}
