/*
 * Every typed getter passes its Android resource type name to getIdentifier. That method
 * normalises the name and asks Resources.getIdentifier in the package given to the constructor.
 */
package com.allelix.core;

import android.content.Context;

/**
 * Looks resources up by name in one package, so the code never reads R fields. A name may be
 * written with dots ("info.dialog.updating.location.text") or underscores; both find the
 * underscore name. A leading type prefix such as "layout." is dropped.
 */
public class ParcelHelper {

	private String packageName;
	private Context context;

	public ParcelHelper(String packageName, Context context) {
		this.packageName = packageName;
		this.context = context;
	}

	public int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public int getItemId(String name) {
		return getIdentifier(name, "id");
	}

	public int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public int getColorId(String name) {
		return getIdentifier(name, "color");
	}

	public int getStyleId(String name) {
		return getIdentifier(name, "style");
	}

	/**
	 * Returns the id of the resource of the given type, or 0 when there is none.
	 */
	public int getIdentifier(String name, String type) {
		// Example: ("layout.map", "layout") becomes "map", and ("string.a.b", "string") becomes
		// "a_b". Only a prefix equal to the requested type is dropped, so "drawable.x" asked for
		// as a string looks up "drawable_x".
		if (name.startsWith(type + ".")) {
			name = name.substring(type.length() + 1);
		}
		// A null name throws NullPointerException at startsWith, before this line is reached.
		return context.getResources().getIdentifier(name.replace('.', '_'), type, packageName);
	}
}
