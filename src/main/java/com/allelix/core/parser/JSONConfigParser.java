/*
 * Builds a Config from two separate subtrees of the JSON root. database.coupon.cats supplies
 * Category objects, and api.images supplies URL and format strings for merchant, coupon, featured
 * coupon and printable ad images. Each call replaces the categories and config fields, so the
 * returned Config reflects only the latest input. A missing database or api node fails the
 * instanceof check and leaves that part of the Config unset.
 */
package com.allelix.core.parser;

import com.allelix.core.model.Category;
import com.allelix.core.model.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JSONConfigParser extends Parser<Config> {

    private ArrayList<Category> categories;
    private Config config;

    @Override
    public Config parseData(String string) {
        categories = new ArrayList<Category>();
        config = new Config();
        HashMap<String, Object> root = stringToHashMap(string);

        HashMap<String, Object> map = (HashMap<String, Object>) root.get("ms");

        //Fetching all categories
        final HashMap<String, Object> configNode = (HashMap<String, Object>) root.get("database");
        if (configNode instanceof HashMap) {
            final HashMap<String, Object> couponNode = (HashMap<String, Object>) configNode.get("coupon");
            final HashMap<String, String> catNode = (HashMap<String, String>) couponNode.get("cats");
            if (couponNode instanceof HashMap) {
                // Each cats key is a numeric id written as text, and its value is the category
                // name: {"3":"Food"} yields a Category with id 3 and name Food. Integer.parseInt
                // throws on a non-numeric key.
                Iterator<String> iterator = catNode.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    final Category category = new Category();
                    category.setId(Integer.parseInt(key));
                    category.setName(catNode.get(key));
                    categories.add(category);
                }
                // setCategories is reached only inside the coupon branch, so without a coupon node
                // the Config gets no categories from this method.
                config.setCategories(categories);
            }
        }

        //Fetching merchant and coupon image and format url
        final HashMap<String, Object> apiNode = (HashMap<String, Object>) root.get("api");
        if (apiNode instanceof HashMap) {
            final HashMap<String, Object> imagesNode = (HashMap<String, Object>) apiNode.get("images");
            if (imagesNode instanceof HashMap) {
                final HashMap<String, String> merchantImageUrlObject = (HashMap<String, String>) imagesNode.get("merchantImages");
                final HashMap<String, String> couponImageUrlObject = (HashMap<String, String>) imagesNode.get("couponImages");
                final HashMap<String, String> featuredCouponImageUrlObject = (HashMap<String, String>) imagesNode.get("couponFeaturedImages");
                final HashMap<String, String> couponPrintableAddImageUrlObject = (HashMap<String, String>) imagesNode.get("couponPrintableAdImages");
                // merchantImages and couponImages are read without a null check, so both must be
                // objects with url and format keys when the images node exists.
                config.setCouponImageFormat(couponImageUrlObject.get("format"));
                config.setCouponImageUrl(couponImageUrlObject.get("url"));
                config.setMerchantImageFormat(merchantImageUrlObject.get("format"));
                config.setMerchantImageUrl(merchantImageUrlObject.get("url"));
                // The featured and printable ad entries are optional; when either object is
                // absent, its two Config values stay unset.
                if (featuredCouponImageUrlObject != null) {
                    config.setCouponFeaturedImagesUrl(featuredCouponImageUrlObject.get("url"));
                    config.setCouponFeaturedImageFormat(featuredCouponImageUrlObject.get("format"));
                }
                if (couponPrintableAddImageUrlObject != null) {
                    config.setCouponPrintableAdImagesUrl(couponPrintableAddImageUrlObject.get("url"));
                    config.setCouponPrintableAdImagesFormat(couponPrintableAddImageUrlObject.get("format"));
                }
            }
        }
        return config;
    }
}
