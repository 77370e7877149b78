/*
 * Base of the game-center screens: it holds the owning GameCenterActivity and fixes the show
 * sequence. A subclass's onSetScene calls resume, resume calls onResume, and onResume calls
 * refresh. It also gives subclasses a background image loader for their ImageViews.
 */
package com.doodlemobile.gamecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.net.FetchManager;

/**
 * One screen of GameCenterActivity. setScene adds it (onInflate) and shows it (onSetScene).
 */
public abstract class Scene extends RelativeLayout {
	GameCenterActivity mContext;

	public Scene(GameCenterActivity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public Scene(GameCenterActivity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public abstract void onSetScene();

	/**
	 * Does nothing by default; a subclass overrides it for work done on being added.
	 */
	public void onInflate() {
	}

	/**
	 * An override that does not call refresh breaks the show sequence, so the screen is not
	 * redrawn.
	 */
	public void onResume() {
		refresh();
	}

	public abstract void refresh();

	// the title bar of the game-center screen
	public void setTitle(String title) {
		mContext.setTitle(title);
	}

	public void resume() {
		onResume();
	}

	// downloads the image at url into view
	void loadIcon(final ImageView view, String url) {
		// Fetching and decoding run off the UI thread; only setting the bitmap runs on it.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				byte[] data = FetchManager.getImageFromNet(urls[0]);
				return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// After a failed download or undecodable bytes, the view keeps whatever image it
				// had.
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		}.execute(url);
	}
}
