/*
 * Stores a cached entry for the afinal SQLite mapping: a type tag, a last update time and
 * stationNames as the key. stationNames is split on ':' into a city part and a station part by the
 * two format getters. Static helpers build where-clauses per type and check an entry's age against
 * the application's cache timeout.
 */
package com.brarimex.nbgy.models;

import com.brarimex.nbgy.NBPingYiApplication;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 新闻模型
 * 
 *
 */
public class GetNews2 {

	@Transient
		public static final String TYPE_GPXZ = "gpxz";
	
	@Transient
		public static final String TYPE_HOTSTATION = "hotStation";
	
	/**
	 * 类型
	 */
	private String type;
	
	/**
	 * 上一次跟新时间
	 */
	private Date lastUpdateDate;
	
	@Id
    private String stationNames;
    
    
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
    public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	public String getStationNames() {
        return stationNames;
    }
    
    public String getFormatStationName() {
    	// Example: "Ningbo:East" gives "East"; text without a colon is returned whole. A null
    	// stationNames throws NullPointerException.
    	String[] stations = stationNames.split(":");
    	if(stations.length > 1){
    		return stations[1];
    	}
    	return stationNames;
    	
    }
    
    public String getFormatStationCityName() {
    	// Example: "Ningbo:East" gives "Ningbo"; ":" alone splits into an empty array, so "" is
    	// returned.
    	String[] stations = stationNames.split(":");
    	if(stations.length > 0){
    		return stations[0];
    	}
    	return "";
    	
    }
	public void setStationNames(String stationNames) {
		this.stationNames = stationNames;
	}
	
	
	/**
	 * Yields the clause type="hotStation" for selecting stored entries of that type.
	 */
	public static String getWhereHotstation(){
		return "type=\"" + TYPE_HOTSTATION + "\"";
	}
	
	public static String getWhereGpxz(){
		return "type=\"" + TYPE_GPXZ + "\"";
	}
	
	/**
	 * 判断是否已过期
	 */
	public static boolean isExpired(Date lastRefreshDate){
		
		// Age in milliseconds since lastRefreshDate; an age exactly equal to the timeout is not
		// yet expired, and a null date throws NullPointerException.
		long diff = new Date().getTime() - lastRefreshDate.getTime();
		
		if (diff > NBPingYiApplication.gpxzCacheTimeout) {
			return true;
		} else {
			return false;
		}
		
	}
	
	
	
    
}
