/*
 * A plain JUnit test of Config's category list and its lookup by id.
 */
package com.allelix.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;

/** A refreshed category list replaces the old one, lookups by id included. */
public class ConfigTest {

	@Test
	public void aRefreshedListIsLookedUpByItsOwnIds() {
		Config config = new Config();
		config.addCategory(new Category(1, "Food"));
		// The first category is looked up once before the refresh, so a lookup built from the old
		// list exists when setCategories runs.
		assertEquals("Food", config.getCategoryById(1).getName());
		ArrayList<Category> refreshed = new ArrayList<Category>();
		refreshed.add(new Category(2, "Travel"));
		config.setCategories(refreshed);

		// Id 1 was in the old list only; null shows setCategories replaced the lookup too, not
		// just the list.
		assertNull(config.getCategoryById(1));
		assertEquals("Travel", config.getCategoryById(2).getName());
	}
}
