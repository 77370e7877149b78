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
	
	/**
	 * "SHA" selects SHA-1, so the result is 40 upper-case hex characters.
	 */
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

    public static String outputstr(byte[] b)
    {
        StringBuffer s = new StringBuffer();
        for(int i=0; i<b.length; i++)
        {
            // Masking stops negative bytes from sign-extending. Padding keeps every byte at
            // exactly two characters.
            int c=b[i] & 255 ;
            String s1 = Integer.toHexString(c);
            if (s1.length()==1)
                s.append("0"+s1);
            else
                s.append(s1);
        }
        return s.toString().toUpperCase();
    }
    /**
     * Prefers the telephony id and falls back to the Wi-Fi MAC. lgApp.context must already be set.
     */
    public static void setContext()
    {
    	uuid = getImeiAddress();
    	if (uuid == null || uuid.length() == 0)
    	{
    		uuid = getMacAddress();
    	}
    }

    /**
     * Returns a hash of the id, never the raw id. With no id, NOUUID is stored and returned
     * unhashed.
     */
    public static String getUUID()
    {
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
		String uuid2 = "";
		try {
		TelephonyManager tm = (TelephonyManager) lgApp.context.getSystemService(Context.TELEPHONY_SERVICE);
  
		// getImei and getMeid exist only from API 26. Older releases use getDeviceId.
		if (Build.VERSION.SDK_INT >= 26) {
			String imei = tm.getImei();
			if ( imei != null ){
				uuid2 = imei;
			}
			else{
				uuid2 = tm.getMeid();
			}
		}
		else {
			String imei	= tm.getDeviceId();
			uuid2 = imei;
		}
		}catch (Exception e) {
			// Any failure, such as a missing permission, yields "" so setContext falls back to the
			// MAC.
			return "";
		}
		if (uuid2 == null || uuid2.length() == 0) {
			uuid2 = "";
		}
		// pad or cut the id to 25 characters
		if (uuid2.length() > 9 && uuid2.length() < 25) {
			// Only ids of 10 to 24 characters are zero-padded; for example, a 15-digit id gets ten
			// zeros. Ids of 9 or fewer characters stay as they are.
			while (uuid2.length() < 25){
				uuid2 += "0";
			}
		}
		if (uuid2.length() > 25) {
			uuid2 = uuid2.substring(0, 25);
		}

		return uuid2;
	}

    public static String getMacAddress()
    {
    	String mac2 = "";
    	try {
        	WifiManager wifi = (WifiManager)lgApp.context.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo info = wifi.getConnectionInfo();
        	mac2 = info.getMacAddress();
		}
		catch(Exception e) {
			return "";
    	}
    	if (mac2 == null || mac2.length() == 0) {
    		mac2 = "";
    	}
    	// Colons are dropped, so a six-byte MAC becomes 12 hex characters.
    	mac2 = mac2.replace(":", "");
    	return mac2;
    }
}
