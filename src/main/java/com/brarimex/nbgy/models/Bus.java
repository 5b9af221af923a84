/*
 * Holds one bus departure as strings, with prices and remaining seats kept in three parallel sets:
 * ordinary, bed and additional. getSeatInfo picks one set according to SeatType and returns a
 * three-element array addressed by the INDEX_ constants. The int counters hold full, half and
 * children ticket counts.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class Bus implements Serializable{
	public Bus(){
		
	}
	/**
	 * Positions in the array returned by getSeatInfo: full price at 0, half price at 1, remaining
	 * seats at 2.
	 */
	public static final int INDEX_FULL_PRICE = 0;
	public static final int INDEX_HALF_PRICE = 1;
	public static final int INDEX_SEAT_REMAIN = 2;
	
	public String id="";
	public String time="";
	public String routerId="";
	public String routerName="";
	public String sellStationID="";
	public String startStationName="";
	public String endStationID="";
	public String endStationName="";
	public String typeID="";
	public String typeName="";
	public String guidePrice="";
	public String fullPrice="";
	public String halfPrice="";
	public String seatRemain="";
	
	public String bedFullPrice="";
	public String bedHalfPrice="";
	public String bedRemain="";
	
	public String additionalFullPrice="";
	public String additionalHalfPrice="";
	public String additionalRemain="";
	
	public String kind="";
	public String transportCompanyName="";
	public String transPortCompanyID="";
	public String checkGate="";
	public String totalSeat="";
	public String vehicleModel="";
	public String takeChildrenQuantity="";
	public String addStatus="";
	public String canSell="";
	public String sellStationName="";
	public String UnitID = "";
	/**
	 * Any value but "02" or "03" makes getSeatInfo use the ordinary seat fields. "02" selects the
	 * bed fields, "03" the additional seat fields.
	 */
	public String SeatType = "01";

	public String CanChildrenQuantity="";
	public String CanHalfQuantity= "";

    /**
     * Example: SeatType "02" with bedFullPrice "30", bedHalfPrice "15" and bedRemain "4" returns
     * {"30","15","4"}. A null or any other SeatType returns fullPrice, halfPrice and seatRemain. A
     * new array is built on each call.
     */
    public String[] getSeatInfo(){
        String mFullPrice=this.fullPrice;
        String mHalfPrice=this.halfPrice;
        String mRemain=this.seatRemain;

        if("02".equals(this.SeatType)){
            mFullPrice=this.bedFullPrice;
            mHalfPrice=this.bedHalfPrice;
            mRemain=this.bedRemain;
        }else if("03".equals(this.SeatType)){
            mFullPrice=this.additionalFullPrice;
            mHalfPrice=this.additionalHalfPrice;
            mRemain=this.additionalRemain;
        }
        return new String[]{mFullPrice,mHalfPrice,mRemain};
    }


    /**默认正常票**/
	public int fullTicketCount=1;
	/**
	 * Half and children counts start at zero, so a fresh Bus counts as exactly one full ticket.
	 */
	public int halfTicketCount=0;
	public int childrenTicketCount=0;
}
