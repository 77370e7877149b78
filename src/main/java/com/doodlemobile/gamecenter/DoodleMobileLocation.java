/*
 * Obtains one device location and hands it to a LocationResult callback. getLocation registers a
 * listener on each GPS or network provider that exists and is enabled, then starts a 20-second
 * Timer. The first fix from either listener cancels the timer, unregisters both listeners and
 * reports that fix. If no fix arrives in time, GetLastLocation unregisters the listeners and
 * reports the newest last-known fix, or null. A non-null timer1 marks a request in progress, and
 * stopLocation ends one without calling back.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class DoodleMobileLocation {


	/**
	 * Fetched lazily on the first getLocation and reused afterwards.
	 */
	LocationManager lm;
	LocationResult locationResult;

	/**
	 * Implemented by the caller; it receives a live fix from a listener, or the last-known fix or
	 * null from GetLastLocation.
	 */
	abstract public static class LocationResult{
		abstract public void gotLocation(Location location);
	}
	Timer timer1;
	boolean gps_enabled = false;
	boolean network_enabled = false;

	/**
	 * Returns true when a request is already running or has just started, and false when no
	 * provider is enabled or registration throws. A second call while timer1 is set returns true
	 * without replacing the earlier callback.
	 */
	public boolean getLocation(Context context, LocationResult result)
	{
		//the LocationResult callback passes the location value from DoodleMobileLocation to user code.
		if(timer1 != null)
			return true;
		try
		{
			// The callback is stored before the provider checks, so it is replaced even when this
			// call ends up returning false.
			locationResult=result;
			if(lm==null)
				lm=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(lm==null)
				return false;
			
			//exceptions will be thrown if provider is not permitted.
			if(isProviderSupported(LocationManager.GPS_PROVIDER))
				gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			else gps_enabled = false;
			if(isProviderSupported(LocationManager.NETWORK_PROVIDER))
			network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			else 
				network_enabled = false;
		}
		catch(Exception ex)
		{
			
		}
		
		// Also reached after an exception above, in which case the flags keep whatever values they
		// had before it.
		if(gps_enabled==false && network_enabled==false)
		{
			
			return false;
		}
		try {		
			// A minimum time and distance of 0 ask for updates as often as available; the
			// listeners stop after the first one anyway.
			if(gps_enabled)
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			if(network_enabled)
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		
		// 20000 ms is how long to wait for a live fix before falling back to last-known locations.
		timer1=new Timer();
		timer1.schedule(new GetLastLocation(), 20000);
		
		} catch (Exception e) {
			return false;
		} 
		return true;
		
		
	}
	
	/**
	 * Cancels any pending timeout and unregisters both listeners without invoking the callback.
	 * Clearing timer1 lets the next getLocation start a new request.
	 */
	public void stopLocation() {
		try {
			if (timer1 != null) {
				timer1.cancel();
				timer1.purge();
				timer1 = null;
			}

			if (lm != null) {
				if (locationListenerGps != null)
					lm.removeUpdates(locationListenerGps);
				if (locationListenerNetwork != null)
					lm.removeUpdates(locationListenerNetwork);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The first GPS fix cancels the timeout before calling back, so the fallback is not left
	 * scheduled, then unregisters both listeners so only one fix is delivered.
	 */
	LocationListener locationListenerGps = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	try
	    	{
	    		if(timer1!=null)
	    		{
	    			timer1.cancel();
	    			timer1.purge();
	    			timer1 = null;
	    		}
	    		// The two try blocks are separate so an exception thrown by the callback still
	    		// lets the listeners be removed.
	    		locationResult.gotLocation(location);
	    	}
	    	catch(Exception ex)
	    	{}
	    	try
	    	{
	    		lm.removeUpdates(this);
	    		lm.removeUpdates(locationListenerNetwork);
	    	}
	    	catch(Exception ex)
	    	{}
	    }
	    public void onProviderDisabled(String provider) {}
	    public void onProviderEnabled(String provider) {}
	    public void onStatusChanged(String provider, 
	    		int status, Bundle extras) {}
	  };

	/**
	 * Same as the GPS listener, with the roles of the two listeners swapped.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	try
	    	{
	    		if(timer1!=null)
	    		{
	    			timer1.cancel();
	    			timer1.purge();
	    			timer1 = null;
	    		}
		    	locationResult.gotLocation(location);
	    	}
	    	catch(Exception ex)
	    	{}
	    	try
	    	{
	    		lm.removeUpdates(this);
	    		lm.removeUpdates(locationListenerGps);
	    	}
	    	catch(Exception ex)
	    	{}
	    }
	    public void onProviderDisabled(String provider) {}
	    public void onProviderEnabled(String provider) {}
	    public void onStatusChanged(String provider, 
	    		int status, Bundle extras) {}
	  };
	  
	/**
	 * Runs on the Timer thread, not the main thread. The callback receives null when neither
	 * provider has a last-known fix. The timer ends here, so a later getLocation starts anew.
	 */
	class GetLastLocation extends TimerTask {
	    @Override
	    public void run() {
	    	try
	    	{
	    		if(timer1!=null)
	    		{
	    			timer1.cancel();
	    			timer1 = null;
	    		}
	    		lm.removeUpdates(locationListenerGps);
	    		lm.removeUpdates(locationListenerNetwork);
	    	}
	    	catch(Exception ex)
	    	{}
	         try
	         {
	        	 // Only providers that were enabled when the request started are queried.
	        	 Location net_loc=null, gps_loc=null;
	        	 if(gps_enabled)
	        		 gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        	 if(network_enabled)
	        		 net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        
	        	 //if there are both values use the latest one
	        	 if(gps_loc!=null && net_loc!=null){
		             // getTime is the fix time in milliseconds; e.g. GPS at 1000 and network at
		             // 900 reports GPS, and equal times pick network.
		             if(gps_loc.getTime()>net_loc.getTime())
		                 locationResult.gotLocation(gps_loc);
		             else
		                 locationResult.gotLocation(net_loc);
		             return;
	        	 }
	              
	             if(gps_loc!=null){
	            	 locationResult.gotLocation(gps_loc);
	                 return;
	             }
	             if(net_loc!=null){
	            	 locationResult.gotLocation(net_loc);
	                 return;
	             }
	             // Reached only when neither provider has a last-known fix.
	             locationResult.gotLocation(null);
	         }
	         catch(Exception ex)
	         {
	         }
	    }
	}
	
	/**
	 * Linear search of getAllProviders; any Throwable during the lookup yields false.
	 */
	public boolean isProviderSupported(String provider) {
		try {
			 List<String> providers =  lm.getAllProviders();
			 for (int i = 0; i < providers.size(); i++) {
				 if (provider.equals(providers.get(i))) {
					 return true;
				 }
			 }
		}  catch (Throwable t) {
			 return false;
		}   
		return false;   
	}

}
