// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms its MapView. No tiles
// and no animation: animateTo and setCenter move the centre at once, setZoom stores the level.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.moveTo(point, mapView.getZoomLevel());
		}
	}

	/**
	 * Returns the level set, kept between MapView.MIN_ZOOM and MapView.MAX_ZOOM.
	 */
	public int setZoom(int zoomLevel) {
		int level = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.moveTo(mapView.getMapCenter(), level);
		return level;
	}
}
