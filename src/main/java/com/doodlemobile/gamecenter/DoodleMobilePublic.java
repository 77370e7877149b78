/*
 * Reads the app's version from the package manager through the context that DoodleMobileAnaylise
 * stores, and passes the promotion refresh time on to FeatureView.
 */
package com.doodlemobile.gamecenter;

import android.content.pm.PackageInfo;

/**
 * Settings and facts a game asks of the platform. The version getters need
 * DoodleMobileAnaylise.onCreate to have run; before that they give null and 0.
 */
public class DoodleMobilePublic {

	public static void setFeatureViewRefreshTime(int seconds) {
		FeatureView.setRefreshTime(seconds);
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		// Any failure, including a context not yet set, gives null, which the getters turn into
		// null and 0.
		try {
			return DoodleMobileAnaylise.gContext.getPackageManager().getPackageInfo(
					DoodleMobileAnaylise.gContext.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
