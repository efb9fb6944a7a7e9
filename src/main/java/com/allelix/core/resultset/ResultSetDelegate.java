package com.allelix.core.resultset;

/**
 * Implement this interface if you would like to be notified when a resultSet is complete OR failed
 *                      
 */ 
public interface ResultSetDelegate {

    /**
     * Called when the resultSet has parsed and stored its data.
     * You can then use the getter to get the storeParsedData already processed.
     */
    public void didComplete(ResultSet resultSet);

    /**
     * Any code that gets fired it resultSet.fetch() fails anywhere
     */
    public void didFail(ResultSet resultSet);
}
