/*
 * Accumulates coupons across storeParsedData calls, keeps them sorted by getDistance and indexed
 * by getUniqueId, and replaces the error list on each call. Private fail and complete methods
 * notify the inherited delegates. isFeaturedCoupon reports a flag that no shown member sets, so it
 * returns its initial false.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.Coupon;
import com.allelix.core.model.Error;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturedCouponResultSet extends ResultSet<ArrayList<Coupon>> {

	private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
	private HashMap<String, Coupon> couponsByUniqueId = new HashMap<String, Coupon>();
	private ArrayList<Error> errors = new ArrayList<Error>();
	private Boolean isFeatured = false;
	
	private enum State {
		INITIALISED,FETCHING,PARSING,COMPLETE,FAIL
	}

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
	
	

	@SuppressWarnings("rawtypes")
	private void fail() {
		if (delegates != null && delegates.size() > 0) {
			for (ResultSetDelegate delegate : delegates) {
				delegate.didFail(this);
			}
		}
		
	}

	@SuppressWarnings("rawtypes")
	private void complete() {
		if (delegates != null && delegates.size() > 0) {
			for (ResultSetDelegate delegate : delegates) {
				delegate.didComplete(this);
			}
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

	public Boolean isFeaturedCoupon(){
		return this.isFeatured;
	}
	
	public void setEnablePageNumberParams(Boolean isEnabled){
		super.setEnablePageNumberParams(isEnabled);
	}
}
