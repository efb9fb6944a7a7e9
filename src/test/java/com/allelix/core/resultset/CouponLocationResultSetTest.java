/*
 * Two plain JUnit tests that feed several answers to one JSONCouponLocationParser whose delegate
 * is the result set. They check that the stores of all the answers end up in one list ordered by
 * distance.
 */
package com.allelix.core.resultset;

import static org.junit.Assert.assertEquals;

import com.allelix.core.model.CouponLocation;
import com.allelix.core.parser.JSONCouponLocationParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The store list: each page of location/list/ joins the earlier ones, nearest store first. */
public class CouponLocationResultSetTest {

	@Test
	public void pagesMergeNearestFirst() {
		CouponLocationResultSet resultSet = new CouponLocationResultSet();
		JSONCouponLocationParser parser = new JSONCouponLocationParser();
		// The result set takes what the parser yields, so each parse adds to one shared list.
		parser.setDelegate(resultSet);
		// In each store, "d" gives the distance in miles and "A1" gives the first address line, as
		// the printed order shows.
		parser.parse("{\"ls\":{\"1\":{\"d\":\"0.40\",\"A1\":\"a\"},\"2\":{\"d\":\"10.50\",\"A1\":\"b\"},"
				+ "\"3\":{\"d\":\"0.25\",\"A1\":\"c\"}}}");
		parser.parse("{\"ls\":{\"4\":{\"d\":\"9.20\",\"A1\":\"d\"},\"5\":{\"d\":\"0.05\",\"A1\":\"e\"}}}");
		List<String> order = new ArrayList<String>();
		for (CouponLocation location : resultSet.getCouponLocations()) {
			order.add(location.getAddress1() + " " + location.getDistInMiles());
		}
		// 9.20 comes before 10.50, so distances are compared as numbers; compared as text, "10.50"
		// would come before "9.20".
		assertEquals("[e 0.05, c 0.25, a 0.40, d 9.20, b 10.50]", order.toString());
	}

	@Test
	public void aStoreWithNoDistanceLosesNoOtherStore() {
		CouponLocationResultSet resultSet = new CouponLocationResultSet();
		JSONCouponLocationParser parser = new JSONCouponLocationParser();
		parser.setDelegate(resultSet);
		// This store has no "d", so its distance is missing when the other pages arrive.
		parser.parse("{\"ls\":{\"1\":{\"A1\":\"a\"}}}");
		parser.parse("{\"ls\":{\"2\":{\"d\":\"5.00\",\"A1\":\"b\"}}}");
		parser.parse("{\"ls\":{\"3\":{\"d\":\"1.00\",\"A1\":\"c\"}}}");
		List<String> order = new ArrayList<String>();
		for (CouponLocation location : resultSet.getCouponLocations()) {
			order.add(location.getAddress1() + " " + location.getDistInMiles());
		}
		// The store with no distance shows an empty distance and sorts first, while the two later
		// stores keep their own order of 1.00 then 5.00.
		assertEquals("[a , c 1.00, b 5.00]", order.toString());
	}
}
