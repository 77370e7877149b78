/*
 * Each request answered through Nammu.onRequestPermissionsResult calls exactly one of these.
 */
package com.dalrano.chesslive.nammu;

//The answer to Nammu.askForPermission
public interface PermissionCallback {
	public void permissionGranted();

	public void permissionRefused();
}
