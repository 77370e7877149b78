/*
 * Turns a feature image name into a full address. Absolute http or https addresses pass through
 * unchanged; anything else gets the server url and "/feature/" in front, so "pic.png" becomes the
 * server url plus "/feature/pic.png".
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.api.ConnectAPI;

/**
 * Where a feature image named by the game center is found on its server.
 */
public class Versionurl {
	public static String getUrl(String name) {
		if (name.startsWith("http://") || name.startsWith("https://"))
			return name;
		return ConnectAPI.getServerUrl() + "/feature/" + name;
	}
}
