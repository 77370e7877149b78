package com.doodlemobile.gamecenter.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ConnectAPI;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.utils.Debug;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request to the game center: APICode.NETWORK_UNREACHABLE without a network, SUCCESS
 * when the request class accepts the reply, ERROR otherwise. Call it off the UI thread.
 */
public class Client {
	public static int connect(Context context, ConnectAPI api) {
		if (!isNetworkAvailable(context)) {
			return APICode.NETWORK_UNREACHABLE;
		}
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpPost post = api.prepareRequest();
			post.setConfig(RequestConfig.custom()
					.setConnectTimeout(api.getTimeOutConnection())
					.setSocketTimeout(api.getTimeoutSocket()).build());
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Debug.warn(api.getAPIName() + " failed: " + response.getStatusLine());
				return APICode.ERROR;
			}
			byte[] body = EntityUtils.toByteArray(response.getEntity());
			if (api.processResponse(new DResponse(body))) {
				return APICode.SUCCESS;
			}
		} catch (Exception e) {
			Debug.warn(api.getAPIName() + " failed: " + e);
		} finally {
			try {
				client.close();
			} catch (Exception e) {
			}
		}
		return APICode.ERROR;
	}

	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
