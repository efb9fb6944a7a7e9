/*
 * Holds image URL and format settings for several image kinds, plus a list of categories indexed
 * by id. The four-argument constructor fills only the coupon and merchant pairs, so featured and
 * printable-ad settings stay null until their setters run. Categories live in two structures, the
 * list and an id map. Both addCategory methods fill them together, while getCategoryById fills the
 * map from the list whenever the map is empty.
 */
package com.allelix.core.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Config {
	private String couponImageUrl;
	private String couponImageFormat;
	private String merchantImageUrl;
	private String merchantImageFormat;
	private String couponFeaturedImagesUrl;
	private String couponFeaturedImageFormat;
	private String couponPrintableAdImagesUrl;
	private String couponPrintableAdImagesFormat;
	private ArrayList<Category> categories;
	/**
	 * The addCategory methods keep this index in step with the list. A list set through
	 * setCategories empties it, and getCategoryById then indexes that list.
	 */
	private HashMap<Integer, Category> categoryById;
	
	public Config(){
		this.categories = new ArrayList<Category>();
		this.categoryById = new HashMap<Integer, Category>();
	}
	
	public Config( String imageUrl, String imageFormat, String merchantImageUrl, String merchantImageFormat ) {
		this.couponImageUrl = imageUrl;
		this.couponImageFormat = imageFormat;
		this.merchantImageUrl = merchantImageUrl;
		this.merchantImageFormat = merchantImageFormat;
		this.categories = new ArrayList<Category>();
		this.categoryById = new HashMap<Integer, Category>();
	}
	
	public void setCouponImageFormat( String format) {
		couponImageFormat = format;
	}
	
	public void setMerchantImageFormat( String format ) {
		merchantImageFormat = format;
	}
	
	public void setCouponImageUrl( String Url ) {
		couponImageUrl = Url;
	}
	
	public void setMerchantImageUrl( String Url ) {
		merchantImageUrl = Url;
	}
	
	public String getCouponImageUrl() { return couponImageUrl; }
	
	public String getMerchantImageUrl() { return merchantImageUrl; }
	
	public String getCouponImageFormat() { return couponImageFormat; }
	
	public String getMerchantImageFormat() { return merchantImageFormat; }

	/**
	 * The list itself is returned, so a category added through it reaches getCategoryById only
	 * while categoryById is empty and about to be rebuilt.
	 */
	public ArrayList<Category> getCategoryList() {
		return categories;
	}

	/**
	 * Replaces the list and empties categoryById, which getCategoryById rebuilds from the new list.
	 */
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
		this.categoryById.clear();
	}
	
	/**
	 * A null cat fails on getId after the list has already grown. A second category with an id
	 * already present replaces the earlier one in the map, while both stay in the list.
	 */
	public void addCategory(Category cat) {
		this.categories.add(cat);
		this.categoryById.put(cat.getId(), cat);
	}
	
	/**
	 * index follows ArrayList rules, so a value below zero or above the list size throws before
	 * the map is touched.
	 */
	public void addCategory(int index, Category cat) {
		this.categories.add(index, cat);
		this.categoryById.put( cat.getId(), cat);
	}
	public String getCouponFeaturedImagesUrl() {
		return couponFeaturedImagesUrl;
	}
	public void setCouponFeaturedImagesUrl(String couponFeaturedImages) {
		this.couponFeaturedImagesUrl = couponFeaturedImages;
	}
	public String getCouponFeaturedImageFormat() {
		return couponFeaturedImageFormat;
	}
	public void setCouponFeaturedImageFormat(
			String couponFeaturedImageFormat) {
		this.couponFeaturedImageFormat = couponFeaturedImageFormat;
	}
	public String getCouponPrintableAdImagesUrl() {
		return couponPrintableAdImagesUrl;
	}
	public void setCouponPrintableAdImagesUrl(String couponPrintableAdImages) {
		this.couponPrintableAdImagesUrl = couponPrintableAdImages;
	}
	public String getCouponPrintableAdImagesFormat() {
		return couponPrintableAdImagesFormat;
	}
	public void setCouponPrintableAdImagesFormat(
			String couponPrintableAdImagesFormat) {
		this.couponPrintableAdImagesFormat = couponPrintableAdImagesFormat;
	}
	/**
	 * When the map is empty it is first filled from the list, and a later category wins on a
	 * duplicate id. For example, after setCategories with ids 3 and 7, getCategoryById(7) fills
	 * the map and returns the second category, while getCategoryById(5) returns null; an empty
	 * list also yields null.
	 */
	public Category getCategoryById(int id) {
		if( this.categoryById.size() == 0 ) {
			for(Category cat : this.categories) {
				categoryById.put(cat.getId(), cat);
			}
		}
		return ( this.categoryById.size() > 0 ? this.categoryById.get(id) : null );
	}
}
