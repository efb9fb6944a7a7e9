/*
 * Keeps the parsed availability list and an index from date-time string to its availability flag,
 * so isAvailable can answer without a scan.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.CouponAvailability;
import com.allelix.core.model.Error;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponAvailabilityResultSet extends ResultSet<ArrayList<CouponAvailability>> {

	private ArrayList<CouponAvailability> resultSet;
	/**
	 * Never cleared between calls. A repeated date-time keeps the flag from the last entry.
	 */
	private HashMap<String,Boolean> resultSetByDateTime = new HashMap<String,Boolean>();
	
	
	protected void storeParsedData(ArrayList<CouponAvailability> parsedData, ArrayList<Error> error) {
		resultSet = parsedData;
		
		// A null parsedData throws NullPointerException here.
		for(CouponAvailability ca : resultSet){
			resultSetByDateTime.put(ca.getDateTime(), ca.getIsAvailable());
		}		
	}
	
	public ArrayList<CouponAvailability> getAvailability() {
		return resultSet;
	}

	/**
	 * Returns null for an unknown date-time, so unboxing the result to boolean would throw.
	 */
	public Boolean isAvailable(String dateTime){
		return resultSetByDateTime.get(dateTime);
	}
}
