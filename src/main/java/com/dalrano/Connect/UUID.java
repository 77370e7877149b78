/*
 * Derives a device identifier for outgoing messages. setContext must run first: it stores the
 * phone's IMEI, MEID or older device id, or the Wi-Fi MAC when that is empty, reading the system
 * services through lgApp.context. getUUID then returns the SHA hash of the stored value as
 * uppercase hex.
 */
package com.dalrano.Connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalrano.chesslive.lgApp;

import java.security.MessageDigest;

public class UUID {
	public final static String NOUUID = "NOUUID";
	private static String uuid = null;
	
	public static String mySHA(String str)
    {
        MessageDigest messageDigest = null;

        try
        {
            messageDigest = MessageDigest.getInstance("SHA");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        messageDigest.update(str.getBytes());

        return outputstr(messageDigest.digest());
    }

    /**
     * Each byte becomes two hex digits, so 10 becomes "0A"; a 20-byte SHA-1 digest gives 40
     * characters.
     */
    public static String outputstr(byte[] b)
    {
        StringBuffer s = new StringBuffer();
        for(int i=0; i<b.length; i++)
        {
            int c=b[i] & 255 ;
            String hex = Integer.toHexString(c);
            if (hex.length()==1)
                s.append("0"+hex);
            else
                s.append(hex);
        }
        return s.toString().toUpperCase();
    }
    public static void setContext()
    {
    	uuid = getImeiAddress();
    	if (uuid == null || uuid.length() == 0)
    	{
    		uuid = getMacAddress();
    	}
    }

    public static String getUUID()
    {
		// With no stored id the marker NOUUID is returned unhashed, but it is also stored, so
		// later calls find a non-empty value and return the hash of NOUUID.
		if (uuid == null || uuid.length() == 0)
		{
			uuid = NOUUID;
			return uuid;
		}
		else
		{
			return mySHA(uuid);
		}
    }
    
	@SuppressLint("MissingPermission")
	public static String getImeiAddress() {
		String id = "";
		try {
		TelephonyManager tm = (TelephonyManager) lgApp.context.getSystemService(Context.TELEPHONY_SERVICE);
  
		// getImei exists from API 26; MEID is used when the device reports no IMEI.
		if (Build.VERSION.SDK_INT >= 26) {
			String imei = tm.getImei();
			if ( imei != null ){
				id = imei;
			}
			else{
				id = tm.getMeid();
			}
		}
		else {
			id = tm.getDeviceId();
		}
		}catch (Exception e) {
			return "";
		}
		if (id == null || id.length() == 0) {
			id = "";
		}
		// pad or cut the id to 25 characters
		if (id.length() > 9 && id.length() < 25) {
			while (id.length() < 25){
				id += "0";
			}
		}
		if (id.length() > 25) {
			id = id.substring(0, 25);
		}

		return id;
	}

    public static String getMacAddress()
    {
    	String mac = "";
    	try {
        	WifiManager wifi = (WifiManager)lgApp.context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo info = wifi.getConnectionInfo();
        	mac = info.getMacAddress();
		}
		catch(Exception e) {
			return "";
    	}
    	if (mac == null || mac.length() == 0) {
    		mac = "";
    	}
    	// Removing the separators turns a 17-character address of the form aa:bb:cc:dd:ee:ff into
    	// 12 characters.
    	mac = mac.replace(":", "");
    	return mac;
    }
}
