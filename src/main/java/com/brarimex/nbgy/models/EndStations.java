/*
 * Wraps a list of EndStation objects; the constructor and setter keep the given list reference, so
 * later changes to that list show through getEndStations.
 */
package com.brarimex.nbgy.models;

import java.util.List;

/**
 * 终点站
 *
 */
public class EndStations {

	private List<EndStation> endStations;

	public EndStations(List<EndStation> endStations) {
		this.endStations = endStations;
	}

	public void setEndStations(List<EndStation> endStations) {
		this.endStations = endStations;
	}

	public List<EndStation> getEndStations() {
		return endStations;
	}

}
