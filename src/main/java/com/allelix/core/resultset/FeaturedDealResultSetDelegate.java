/*
 * Callback pair that receives a featured result set on success or on failure.
 */
package com.allelix.core.resultset;

public interface FeaturedDealResultSetDelegate {
  void didCompleteFeatured(ResultSet resultSet);
  void didFailFeatured(ResultSet resultSet);
}
