/*
 * Keeps the Redemption and the error list that storeParsedData receives, trimming the last error
 * when there are several.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.Error;
import com.allelix.core.model.Redemption;

import java.util.ArrayList;

public class RedemptionResultSet extends ResultSet<Redemption> {
	
	Redemption resultSet = new Redemption();
	ArrayList<Error> error;
	
	@Override
	protected void storeParsedData(Redemption parsedData, ArrayList<Error> error) {
		resultSet = parsedData;
		// The incoming list itself is kept and changed in place, and a null list throws on the
		// size check. A null redemption adds no error here.
		this.error = error;
		
		// drop the last error when there are several
		if (this.error.size() > 1) {
			this.error.remove(this.error.size() - 1);
		}		
	}
	
	
	public Redemption getRedemption() {
		return resultSet;
	}
	
	public ArrayList<Error> getErrorMessages() {
		return error;
	}
	

}
