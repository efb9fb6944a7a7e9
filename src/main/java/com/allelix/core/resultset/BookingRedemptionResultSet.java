/*
 * Keeps the Redemption and the error list that storeParsedData receives, adjusts the errors, and
 * exposes both through getters.
 */
package com.allelix.core.resultset;

import com.allelix.core.AppVariables;
import com.allelix.core.model.Error;
import com.allelix.core.model.Redemption;

import java.util.ArrayList;

public class BookingRedemptionResultSet extends ResultSet<Redemption> {
	
	private Redemption resultSet = new Redemption();
	private ArrayList<Error> error;
	
	@Override
	protected void storeParsedData(Redemption parsedData, ArrayList<Error> error) {
		resultSet = parsedData;
		// The incoming list itself is kept and changed in place. A null list throws
		// NullPointerException on the size check below.
		this.error = error;
		
		// drop the last error when there are several
		if (this.error.size() > 1) {
			this.error.remove(this.error.size() - 1);
		}
		
		// A null redemption appends an ERROR_BOOKING error at ERROR_CUSTOM_LEVEL, so callers of
		// getErrorMessages see that the booking failed.
		if(resultSet == null){
			this.error.add(new Error(AppVariables.ERROR_BOOKING,AppVariables.ERROR_CUSTOM_LEVEL,null, null));
		}	
	}
	
	
	public Redemption getRedemption() {
		return resultSet;
	}
	
	public ArrayList<Error> getErrorMessages() {
		return error;
	}
	

}
