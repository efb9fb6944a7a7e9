/*
 * A plain JUnit test that runs one parser instance over two answers and checks the second result
 * alone.
 */
package com.allelix.core.parser;

import static org.junit.Assert.assertEquals;

import com.allelix.core.model.Booking;

import org.junit.Test;

import java.util.ArrayList;

/** Each availability answer gives that answer's slots, and only those. */
public class JSONBookingParserTest {

	@Test
	public void aSecondAnswerGivesOnlyItsOwnSlots() {
		JSONBookingParser parser = new JSONBookingParser();
		// The first result is dropped; it is there only so any carried-over slot would show up in
		// the second result.
		parser.parseData("{\"avls\":{\"0\":{\"dateTime\":\"2030-05-03 12:00\",\"isAvailable\":\"1\"}}}");
		// The JSON keys are "avls", then one entry per slot with the date-time text and an
		// availability flag.
		ArrayList<Booking> slots = parser.parseData("{\"avls\":{\"0\":{\"dateTime\":\"2030-05-04 13:00\",\"isAvailable\":\"0\"}}}");

		// One slot, not two, shows the first answer's slot was not kept.
		assertEquals(1, slots.size());
		// Date and time joined by a space must give back the sent date-time text, and the "0" flag
		// must read as 0.
		assertEquals("2030-05-04 13:00 0", slots.get(0).getStrDate() + " " + slots.get(0).getStrTime() + " "
				+ slots.get(0).getIsAvailable());
	}
}
