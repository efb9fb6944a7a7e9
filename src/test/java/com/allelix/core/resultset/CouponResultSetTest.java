/*
 * Checks that the coupon list result sets send a page parameter starting at one by default, and
 * leave it out once page-number params are switched off. Each fetch points at a local address with
 * no server, since only the recorded params are read afterwards.
 */
package com.allelix.core.resultset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.allelix.core.model.Coupon;
import com.allelix.core.parser.JSONCouponParser;
import com.allelix.core.url.Url;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The deal lists send a page number with each fetch, unless told not to. */
public class CouponResultSetTest {

	private static HashMap<String, String> fetch(ResultSet<ArrayList<Coupon>> resultSet) {
		Url url = new Url();
		url.setBaseUrl("http://localhost:1/");
		url.setMethod("coupon/list/");
		resultSet.setUrl(url);
		resultSet.setParser(new JSONCouponParser());
		resultSet.fetch();
		return resultSet.getParams();
	}

	@Test
	public void pageNumbersCanBeTurnedOff() {
		// A fresh CouponResultSet with the default setting records page "1" for its first fetch.
		assertEquals("1", fetch(new CouponResultSet()).get("page"));
		CouponResultSet coupons = new CouponResultSet();
		coupons.setEnablePageNumberParams(false);
		FeaturedCouponResultSet featured = new FeaturedCouponResultSet();
		featured.setEnablePageNumberParams(false);

		assertFalse(fetch(coupons).containsKey("page"));
		assertFalse(fetch(featured).containsKey("page"));
	}
}
