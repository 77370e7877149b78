/*
 * Each askForPermission call takes a fresh request code from 100 upward, stores its callback under
 * that code and starts the request on the activity. The activity must pass its result to
 * onRequestPermissionsResult, which looks the code up, removes it and calls the callback once.
 * init must run before checkPermission, which uses the stored context.
 */
package com.dalrano.chesslive.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;

//Runtime permissions: asks through the activity and hands the answer to the waiting callback
public class Nammu {
	private static Context context;
	private static SparseArray<PermissionCallback> requests = new SparseArray<PermissionCallback>();
	private static int nextRequest = 100;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static boolean checkPermission(String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
		// Codes go 100, 101 and so on, so overlapping requests keep their callbacks apart.
		int requestCode = nextRequest++;
		requests.put(requestCode, callback);
		activity.requestPermissions(permissions, requestCode);
	}

	//Granted only when every asked permission was granted
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionCallback callback = requests.get(requestCode);
		// Codes never issued here, or already answered, are ignored.
		if (callback == null)
			return;
		requests.remove(requestCode);
		// An empty result array counts as refused.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED)
				granted = false;
		if (granted)
			callback.permissionGranted();
		else
			callback.permissionRefused();
	}
}
