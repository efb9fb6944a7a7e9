/*
 * Receives the index of the banner that the carousel moved to.
 */
package com.allelix.widget;

public interface ScrollViewAdapterDelegate {
	void onMoveToNextBanner(int bannerNumber);
}
