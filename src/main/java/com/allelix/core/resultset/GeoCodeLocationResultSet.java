/*
 * Holds the location list from the last storeParsedData call; the error list it receives is
 * ignored.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.Error;
import com.allelix.core.model.Location;

import java.util.ArrayList;

public class GeoCodeLocationResultSet extends ResultSet<ArrayList<Location>> {

	ArrayList<Location> arrayListLocation;

	@Override
	protected void storeParsedData(ArrayList<Location> parsedData,ArrayList<Error> error) {
		arrayListLocation = parsedData;
	}

	public ArrayList<Location>  getLocationArray() {
		return arrayListLocation;
	}
	
	public Location  getReverseGeoCodeLocationObject() {
		// Returns the first location. A null list throws NullPointerException and an empty list
		// throws IndexOutOfBoundsException.
		return arrayListLocation.get(0);
	}
}
