/*
 * Provides the feature screen's picture as the static pic. The picture is downloaded and written
 * to a private file when the preference says a new one is needed or no file exists; otherwise the
 * copy on disk is decoded. The context and SetURL must be set before DownloadingOrJustDecoding
 * runs, because that method uses both for the file and the download.
 */
package com.doodlemobile.gamecenter.featurescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.model.DataCenter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The feature screen's picture: downloaded when the saved game is new (or no copy is on disk),
 * else decoded from the copy on disk.
 */
public class DownloadFeatureScreenImage {

	private static final String picFile = "gamecenter_Featurescreen_pic";

	public static Bitmap pic = null;

	private Context mContext = null;
	private String mUrl = null;

	public DownloadFeatureScreenImage(Context context) {
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void SetURL(String url) {
		mUrl = url;
	}

	public boolean isNetworkAvailable(Context context) {
		return FeatureGamesFactory.isNetworkAvailable(context);
	}

	public boolean DownloadingOrJustDecoding() {
		File file = mContext.getFileStreamPath(picFile);
		if (FeatureScreenPrefercence.isNeedDownloadPic() || !file.exists()) {
			byte[] data = DataCenter.requestFeatrueImage(mUrl);
			// A failed or empty download returns false and leaves pic and any old file as they
			// were.
			if (data == null || data.length == 0)
				return false;
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE overwrites any earlier copy of the file.
				fos = mContext.openFileOutput(picFile, Context.MODE_PRIVATE);
				fos.write(data);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Decoding from the file rather than the downloaded bytes makes both paths end the same
		// way.
		pic = BitmapFactory.decodeFile(file.getPath());
		// Also false when the file exists but cannot be decoded.
		return pic != null;
	}
}
