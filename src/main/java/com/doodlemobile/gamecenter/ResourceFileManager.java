/*
 * Finds a generated resource id by reflection, loading the class packageName + ".R$" + identify
 * and reading its static int field called name; any failure returns 0.
 */
package com.doodlemobile.gamecenter;

public class ResourceFileManager {
	public static int getResourceId(String packageName, String identify, String name) {
		try {
			Class<?> cls = Class.forName(packageName + ".R$" + identify);
			return cls.getField(name).getInt(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
