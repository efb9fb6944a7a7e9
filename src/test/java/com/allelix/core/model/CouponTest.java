/*
 * Two Robolectric round trips for one fully filled Coupon: through an Intent written to a Parcel
 * and read back, and through the saved deals store written by one parser and read by a new one.
 * Each compares the fields the screens read before and after.
 */
package com.allelix.core.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.allelix.core.parser.JSONSavedDealParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A deal travels between screens as the "coupon" extra and is kept on the phone by the saved
 * deals; both must give it back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Test
	public void aCouponWithItsMerchantCrossesAnIntentWhole() {
		Coupon coupon = coupon();
		Intent intent = new Intent().putExtra("coupon", coupon);
		// The whole Intent is written, so the Coupon goes through the same marshalling it would
		// meet between screens.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; without this the read would begin at the end of the written data.
		parcel.setDataPosition(0);
		Intent arrived = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The Bundle is rebuilt with a default class loader; setting the Coupon's loader lets it
		// unmarshal the extra as a Coupon.
		arrived.setExtrasClassLoader(Coupon.class.getClassLoader());
		Coupon copy = arrived.getParcelableExtra("coupon");

		assertEquals(fields(coupon), fields(copy));
		// Checked apart because fields() leaves location-based and isNational out.
		assertEquals(1, copy.getLocationBased());
		assertEquals("1", copy.getMerchant().getIsNational());
	}

	@Test
	public void aSavedDealIsReadBackFromThePhoneAsItWasSaved() throws Exception {
		Coupon coupon = coupon();
		// The deal is stored under its unique id, here "1001-5001" from id 1001 and location id
		// 5001.
		new JSONSavedDealParser().updateDeal(coupon.getUniqueId(), coupon, RuntimeEnvironment.getApplication());

		// A second parser has nothing in memory, so the deal can come back only from what the
		// first one wrote.
		JSONSavedDealParser saved = new JSONSavedDealParser();
		saved.fetchSavedDeal(RuntimeEnvironment.getApplication(), "savedCoupons");

		assertEquals(fields(coupon), fields(saved.getSavedCouponByUniqueId("1001-5001")));
	}

	/**
	 * Every field the screens read is set to a different value, so a field lost or read into
	 * another one changes the compared list.
	 */
	private static Coupon coupon() {
		Merchant merchant = new Merchant();
		merchant.setId(101);
		merchant.setName("Riverside Brasserie");
		merchant.setInfo("Riverside dining");
		merchant.setWeb("http://localhost:18089/m/101");
		merchant.setIsNational("1");
		Coupon coupon = new Coupon();
		coupon.setMerchant(merchant);
		coupon.setMerchantId(101);
		coupon.setId(1001);
		coupon.setType(1);
		coupon.setLocationBased(1);
		coupon.setDistanceInMins(12);
		coupon.setDistanceInMiles("0.6");
		coupon.setName("Two courses for 15");
		coupon.setDetails("Any starter and main");
		coupon.setTermsNCondition("Book ahead");
		coupon.setStartDate("2026-10-01");
		coupon.setEndDate("2027-09-30");
		coupon.setUrl("http://localhost:18089/c/1001");
		coupon.setPriority("0.9");
		coupon.setLocationId("5001");
		coupon.setLatitude("52.2101");
		coupon.setLongitude("0.1196");
		coupon.setAddress1("3 Quayside");
		coupon.setAddress2("Quayside");
		coupon.setAddress3("Riverside");
		coupon.setCounty("Cambridgeshire");
		coupon.setCity("Cambridge");
		coupon.setPostCode("CB5 8AB");
		coupon.setCountryCode("GB");
		coupon.setPhone("01632 960101");
		// Lists are copied into ArrayLists, and equals on both sides compares them element by
		// element.
		coupon.setCats(new ArrayList<String>(Arrays.asList("2", "5")));
		coupon.setAvailability(new ArrayList<String>(Arrays.asList("2")));
		coupon.setChannel(new ArrayList<String>(Arrays.asList("4", "5")));
		return coupon;
	}

	/** What the screens read of a deal, merchant included. */
	private static List<Object> fields(Coupon c) {
		Merchant m = c.getMerchant();
		return Arrays.<Object>asList(c.getUniqueId(), c.getType(), c.getMerchantId(), c.getDistance(),
				c.getDistanceInMiles(), c.getName(), c.getDetails(), c.getTermsNCondition(), c.getUrl(),
				c.getPriority(), c.getLatitude(), c.getLongitude(), c.getAddress1(), c.getAddress2(),
				c.getAddress3(), c.getCounty(), c.getCity(), c.getPostCode(), c.getPhone(), c.getCats(),
				c.getAvailability(), c.getChannel(), c.getAvailableChannel(), m.getId(), m.getName(),
				m.getInfo(), m.getWeb());
	}
}
