/*
 * Fetches a feature image off the UI thread and shows it in an ImageView once the task ends.
 * params[0] is a key that Versionurl.getUrl turns into a URL, and params[1] is the target view.
 * The downloaded bytes wait in a field and are decoded back on the main thread.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.model.DataCenter;

public class GetFeatureImageTask extends AsyncTask<Object, String, Integer> {
	byte[] image = null;
	Long mTime = null;
	ImageView mFeatureView;

	@Override
	protected Integer doInBackground(Object... params) {
		String urlen = (String) params[0];
		image = DataCenter.requestFeatrueImage(Versionurl.getUrl(urlen));
		mFeatureView = (ImageView) params[1];
		if (image == null) {
			return 1;
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (image != null) {
			Bitmap bm = BitmapFactory.decodeByteArray(image, 0, image.length);
			if (bm != null && mFeatureView != null) {
				mFeatureView.setImageBitmap(bm);
				mFeatureView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Integer result) {
		// Routes to onProgressUpdate, where the bytes are decoded; if nothing was fetched or
		// decoding fails, the view is left as it was.
		publishProgress("1.0");
	}

}
