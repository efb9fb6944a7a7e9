/*
 * Accumulates coupons across storeParsedData calls, keeps them sorted by getDistance and indexed
 * by getUniqueId, and replaces the error list on each call. It also tracks the highest coupon
 * priority through setMaxPriority and getMaxPriority.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.Coupon;
import com.allelix.core.model.Error;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponResultSet extends ResultSet<ArrayList<Coupon>> {

	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private HashMap<String, Coupon> couponsByUniqueId = new HashMap<String, Coupon>();
	private ArrayList<Error> errors = new ArrayList<Error>();
	
	/**
	 * Starts at 0. It changes only through setMaxPriority, which recomputes it, and
	 * getMaxPriority, which can raise it.
	 */
	private float maxPriority;
	

	public ArrayList<Coupon> getCoupons() {
		return coupons;
	}
	
	
	

	@Override
	protected void storeParsedData(ArrayList<Coupon> parsedData, ArrayList<Error> errors) {

		// Errors are replaced on every call, but coupons keep accumulating until deleteAllCoupons.
		this.errors.clear();

		if (parsedData != null) {
			for (Coupon coupon : parsedData) {
				coupons.add(coupon);
								
				sortArray(coupon, coupons);
				// A repeated unique id leaves both coupons in the list, while the map keeps only
				// the latest one.
				couponsByUniqueId.put(coupon.getUniqueId(), coupon);
			}
		}

		for (Error error : errors) {
			this.errors.add(error);
		}
	}
	
	
	
	// insertion sort by distance
	public void sortArray(Coupon coupon, ArrayList<Coupon> couponArray) {
		// Distances 3, 1, 2 become 1, 2, 3. The strict > keeps coupons with equal distances in
		// their existing order.
		for (int i = 1; i < couponArray.size(); i++) {
			Coupon newValue = couponArray.get(i);
			int j = i;

			while (j > 0
					&& couponArray.get(j - 1).getDistance() > newValue
							.getDistance()) {
				couponArray.set(j, couponArray.get(j - 1));
				j--;
			}

			couponArray.set(j, newValue);
		}

	}
	
	

	public Coupon getCouponByUniqueId(String uniqueId) {
		return couponsByUniqueId.get(uniqueId);
	}
	
	public HashMap<String,Coupon> getCouponsByUniqueId() {
		return couponsByUniqueId;
	}

	public void deleteAllCoupons() {

		// Removing the list's own elements empties it, the same result as clear().
		coupons.removeAll(coupons);
		couponsByUniqueId.clear();
	}

	public ArrayList<Error> getErrorList() {
		return errors;
	}

	@SuppressWarnings("unused")
	public void setEnablePageNumberParams(Boolean isEnabled){
		super.setEnablePageNumberParams(isEnabled);
	}
	
	/**
	 * This getter also updates state: with a stored max of 2, a call with 5 stores and returns 5,
	 * and a later call with 3 still returns 5.
	 */
	public float getMaxPriority(float priority) {
		
		if (maxPriority < priority) {
			maxPriority = priority;
		}
		return maxPriority;

	}
	
	/**
	 * Recomputes from each coupon's priority text and skips values that do not parse. Because it
	 * starts at 0, all-negative priorities leave the max at 0.
	 */
	public void setMaxPriority() {
		maxPriority = 0;
		
		for (int i = 0; i < coupons.size(); i++) {
			try {
				float priority = Float.parseFloat(coupons.get(i).getPriority());
				
				if (maxPriority < priority) {
					maxPriority = priority;
				}
				
			} catch (Exception e) {
				
			}
		}
	}

}
