/*
 * Tests the Broker singleton on a fresh instance, so nothing stored by another test can make the
 * result null or not null.
 */
package com.allelix.core;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Leaving the list clears the stored result sets, also when none was stored yet. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

	@Test
	public void clearingBeforeAnythingIsStoredLeavesNothingStored() {
		// Resets the private static singleton by its field name so the next call builds a new
		// Broker; renaming that field breaks this line at run time.
		ReflectionHelpers.setStaticField(Broker.class, "defaultBroker", null);
		Broker broker = Broker.getDefaultBroker();
		broker.clearResultSetHashMap();
		// Any stored key could be checked; the config result set is the one read here after
		// clearing.
		assertNull(broker.getResultSet(AppVariables.CONFIG_RESULTSET_OBJECT));
	}
}
