/*
 * Result codes shared by the API calls: 0 for success, 1 for error and 2 for an unreachable
 * network.
 */
package com.doodlemobile.gamecenter.api;

public class APICode {
	public static int ERROR = 1;
	public static int SUCCESS = 0;
	public static int NETWORK_UNREACHABLE = 2;
}
