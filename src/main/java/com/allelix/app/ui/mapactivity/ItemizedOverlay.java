/*
 * Keeps the items in a list that the maps library reads back through size and createItem, both of
 * which index that same list.
 */
package com.allelix.app.ui.mapactivity;

import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Plain pin overlay: every item is drawn with the one marker given to the constructor, its bottom
 * centre on the item's point. Unlike CustomItemizedOverlay it has no balloon.
 */
public class ItemizedOverlay extends com.google.android.maps.ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom has to be applied inside the super call, as the constructor's
		// argument, so the marker is anchored before the overlay uses it.
		super(boundCenterBottom(defaultMarker));
	}

	/**
	 * Populates after every add, so the item shows without a separate call.
	 */
	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate makes the library read the items again through size and createItem, so the new
		// item becomes known to the overlay.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
}
