// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: an Overlay of markers, one per
// OverlayItem. It draws the default marker at each item's point (no shadow is drawn) and turns a
// tap on a marker into onTap(index) for that item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * The marker's bounds say where it sits around its point, (0, 0) being the point itself: see
	 * boundCenter and boundCenterBottom.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the drawable's bounds so that its centre is on the point.
	 */
	protected static Drawable boundCenter(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return drawable;
	}

	/**
	 * Sets the drawable's bounds so that the middle of its bottom edge is on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from createItem, for indexes 0 to size() - 1. Call it after the items change.
	 */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Called with the index of the item whose marker was tapped.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Rect bounds = defaultMarker.copyBounds();
		Point p = new Point();
		// Items are drawn in index order, all with the default marker, whereas the add-on uses an
		// item's own marker when one is set and orders drawing by latitude.
		for (Item item : items) {
			mapView.toPixels(item.getPoint(), p);
			defaultMarker.setBounds(bounds.left + p.x, bounds.top + p.y, bounds.right + p.x, bounds.bottom + p.y);
			defaultMarker.draw(canvas);
		}
		defaultMarker.setBounds(bounds);
	}

	/**
	 * Finds the marker under the point, the last drawn (topmost) first, and calls onTap(index).
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Rect bounds = defaultMarker.getBounds();
		Point tap = new Point();
		mapView.toPixels(point, tap);
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.toPixels(items.get(i).getPoint(), p);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
