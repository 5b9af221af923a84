/*
 * Orders BankType objects by ascending OrderID, returning -1, 0 or 1; any other argument type
 * fails the cast with ClassCastException.
 */
package com.brarimex.nbgy.models;

import java.util.Comparator;

public class SortCompare implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) { 
		 BankType  b1 = (BankType) lhs;
		    BankType  b2 = (BankType) rhs;
		    int flag = 0;
		    if (b1.OrderID <b2.OrderID)
		      // 小于
		      flag = -1;
		    else if(b1.OrderID == b2.OrderID)
		      // 等于
		      flag = 0;
		    else
		      // 大于
		      flag = 1;
		    return flag;
	}

}
