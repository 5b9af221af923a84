/*
 * Holds a partner account: its id, name, sell units, and the per-person order, cancel and ticket
 * limits, all kept as strings.
 */
package com.brarimex.nbgy.models;

import java.util.ArrayList;
import java.util.List;

public class Account {
	public String parterID = "";
	public String name = "";
	public List<SellUnit> SellUnits = new ArrayList<SellUnit>();
	/**
	 * "-1" means no limit.
	 */
	public String PersonOrderCountMax = "-1";
	public String PersonOrderCancelMax = "-1";
	public String PersonOrderTicketMax = "-1";
}
