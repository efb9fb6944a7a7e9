/*
 * A Robolectric test of one save, read and remove cycle. Each step uses a new JSONSavedDealParser,
 * so only what was written to the device's saved deals can carry over. The cycle shows that
 * updateDeal acts as a toggle, storing a deal not yet saved and removing one that is.
 */
package com.allelix.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allelix.core.model.Coupon;
import com.allelix.core.model.Merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Saved deals outlive the process: what Save writes, the next launch reads back, and Save again removes. */
@RunWith(RobolectricTestRunner.class)
public class JSONSavedDealParserTest {

	@Test
	public void savedDealComesBackWholeAndSavingAgainRemovesIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Merchant merchant = new Merchant();
		merchant.setId(130);
		// The name holds "&amp;" on purpose; it must come back unchanged, neither unescaped nor
		// escaped again.
		merchant.setName("Crust &amp; Co");
		merchant.setWeb("http://crustandco.example");
		Coupon coupon = new Coupon();
		coupon.setMerchant(merchant);
		coupon.setMerchantId(130);
		coupon.setId(1030);
		coupon.setLocationId("5033");
		coupon.setType(5);
		// The name has a non-ASCII character, so the text must survive the write and the read
		// unchanged.
		coupon.setName("Coffee and a croissant for £3");
		coupon.setDetails("Any regular hot drink with a butter croissant.");
		coupon.setAddress1("Grafton Centre");
		// address2 and most other fields stay unset, so unset fields must not stop the deal from
		// being read back.
		coupon.setAddress3("Upper level");
		coupon.setPostCode("CB1 1PS");
		coupon.setPhone("01632 960133");
		coupon.setCats(new ArrayList<String>(Arrays.asList("11")));
		coupon.setAvailability(new ArrayList<String>(Arrays.asList("1", "7")));
		coupon.setChannel(new ArrayList<String>(Arrays.asList("4", "5", "6")));
		// The key is the unique id, here "1030-5033" from id 1030 and location id 5033.
		new JSONSavedDealParser().updateDeal(coupon.getUniqueId(), coupon, context);

		JSONSavedDealParser nextLaunch = new JSONSavedDealParser();
		nextLaunch.fetchSavedDeal(context, "savedCoupons");
		// Returns the deal saved under the id built the same way, id then location id.
		Coupon saved = nextLaunch.getSavedCouponByUniqueId("1030-5033");
		assertEquals("Any regular hot drink with a butter croissant.", saved.getDetails());
		assertEquals("Upper level", saved.getAddress3());
		assertEquals("Coffee and a croissant for £3", saved.getName());
		assertEquals("Grafton Centre CB1 1PS 01632 960133",
				saved.getAddress1() + " " + saved.getPostCode() + " " + saved.getPhone());
		assertEquals("Crust &amp; Co 130 http://crustandco.example",
				saved.getMerchant().getName() + " " + saved.getMerchantId() + " " + saved.getMerchant().getWeb());
		assertEquals(Arrays.asList("11"), saved.getCats());
		assertEquals(Arrays.asList("1", "7"), saved.getAvailability());
		// The available channel list is checked against the value the stored deal gives after
		// being read back.
		assertEquals(Arrays.asList("1"), saved.getAvailableChannel());

		// Saving an already saved id removes it, so this call takes the deal out again.
		nextLaunch.updateDeal(saved.getUniqueId(), saved, context);
		JSONSavedDealParser launchAfter = new JSONSavedDealParser();
		launchAfter.fetchSavedDeal(context, "savedCoupons");
		// A third fresh parser proves the removal was written to the device, not just made in
		// memory.
		assertTrue(launchAfter.getSavedCouponList().isEmpty());
	}
}
