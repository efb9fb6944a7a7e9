/*
 * Holds the last Config passed to storeParsedData; the error list it receives is ignored.
 */
package com.allelix.core.resultset;

import com.allelix.core.model.Config;
import com.allelix.core.model.Error;

import java.util.ArrayList;

public class ConfigResultSet extends ResultSet<Config> {

	private Config resultSet = new Config();

	protected void storeParsedData(Config parsedData, ArrayList<Error> error) {
		// A null parsedData replaces the default instance, so getConfig can then return null.
		resultSet = parsedData;
	}

	public Config getConfig() {
		return resultSet;
	}
}
