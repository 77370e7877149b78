package com.doodlemobile.gamecenter.net;

import android.content.Context;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ConnectAPI;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.utils.Debug;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Sends one request to the game center: APICode.NETWORK_UNREACHABLE without a network, SUCCESS
 * when the request class accepts the reply, ERROR otherwise. Call it off the UI thread.
 */
public class Client {
	public static int connect(Context context, ConnectAPI api) {
		if (!FeatureGamesFactory.isNetworkAvailable(context)) {
			return APICode.NETWORK_UNREACHABLE;
		}
		HttpURLConnection conn = null;
		try {
			HttpPost post = api.prepareRequest();
			conn = (HttpURLConnection) new URL(post.getURI().toString()).openConnection();
			conn.setConnectTimeout(api.getTimeOutConnection());
			conn.setReadTimeout(api.getTimeoutSocket());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			HttpEntity entity = post.getEntity();
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Debug.warn(api.getAPIName() + " failed: HTTP " + conn.getResponseCode());
				return APICode.ERROR;
			}
			byte[] body = FetchManager.readBytes(conn.getInputStream());
			if (api.processResponse(new DResponse(body))) {
				return APICode.SUCCESS;
			}
		} catch (Exception e) {
			Debug.warn(api.getAPIName() + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return APICode.ERROR;
	}
}
