/*
 * Accumulates coupon locations across storeParsedData calls and keeps them sorted by distance in
 * miles, while the error list is replaced on each call.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.CouponLocation;
import com.allelix.core.model.Error;

import java.util.ArrayList;

public class CouponLocationResultSet extends ResultSet<ArrayList<CouponLocation>> {

	private ArrayList<CouponLocation> couponLocations = new ArrayList<CouponLocation>();
	private ArrayList<Error> errors = new ArrayList<Error>();
	

	@Override
	protected void storeParsedData(ArrayList<CouponLocation> parsedData, ArrayList<Error> errors) {

		// Errors are replaced on every call, but locations are appended, so repeated calls build
		// one growing list.
		this.errors.clear();

		if (parsedData != null) {
			for (CouponLocation couponLocation : parsedData) {
				couponLocations.add(couponLocation);
				// The sort runs over the whole list after each single add, so every add costs a
				// full insertion-sort pass.
				sortArray(couponLocation, couponLocations);
			}
		}

		// A null errors argument throws NullPointerException here.
		for (Error error : errors) {
			this.errors.add(error);
		}
	}
	
	// insertion sort by distance in miles; stops a pass on unparsable distances
	public void sortArray(CouponLocation couponLocation,
			ArrayList<CouponLocation> couponLocationArray) {
		// With distances "2.5" then "1.0", i=1 shifts "2.5" right and writes "1.0" at index 0,
		// giving "1.0", "2.5".
		for (int i = 1; i < couponLocationArray.size(); i++) {
			CouponLocation newValue = couponLocationArray.get(i);
			int j = i;
			try {
				// Distances are compared as floats, so "10" sorts after "9", unlike a text
				// comparison.
				while (j > 0&& Float.parseFloat(couponLocationArray.get(j - 1).getDistInMiles()) 
						> Float.parseFloat(newValue.getDistInMiles())) {
					couponLocationArray.set(j, couponLocationArray.get(j - 1));
					j--;
				}
			} catch (Exception e) {
			}
			// Written back also when a distance stops the pass, so the shifted one is not lost.
			couponLocationArray.set(j, newValue);
		}

	}
	
	public ArrayList<CouponLocation> getCouponLocations() {
		return couponLocations;
	}
}
