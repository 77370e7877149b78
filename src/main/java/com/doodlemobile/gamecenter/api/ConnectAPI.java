/*
 * Base of every game-center request. The constructor builds the POST against getUrl, a subclass
 * fills it in prepareRequest, and it reads the reply in processResponse, setting errorCode when
 * that fails. The timeouts are read by whatever sends it.
 */
package com.doodlemobile.gamecenter.api;

import org.apache.http.client.methods.HttpPost;

/**
 * One game-center request: the subclass fills httppost in prepareRequest and reads the reply in
 * processResponse; net.Client sends it.
 */
public abstract class ConnectAPI {
	// the game-center endpoint; the system property gamecenter.url points it elsewhere
	private static final String URL = "http://gamecenter.example:8080/gamecenter";

	protected HttpPost httppost;
	protected int errorCode = APICode.SUCCESS;
	private String mAPIName;

	public ConnectAPI() {
		// getUrl is called here, during construction, so an override runs before the subclass's
		// own fields are set.
		httppost = new HttpPost(getUrl());
	}

	protected void setAPIName(String name) {
		mAPIName = name;
	}

	public String getAPIName() {
		return mAPIName;
	}

	public abstract HttpPost prepareRequest();

	public abstract boolean processResponse(DResponse response);

	public int getTimeOutConnection() {
		// Both timeouts are 20 seconds, given in milliseconds.
		return 20 * 1000;
	}

	public int getTimeoutSocket() {
		return 20 * 1000;
	}

	public String getUrl() {
		return getServerUrl();
	}

	public static String getServerUrl() {
		// The property is read on every call, so setting it later still redirects requests built
		// afterwards.
		return System.getProperty("gamecenter.url", URL);
	}
}
