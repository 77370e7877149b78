/*
 * Paints the service's shared background bitmap over the whole wallpaper surface and records swipe
 * directions on the service. Drawing happens when the wallpaper becomes visible, when the surface
 * changes and after each swipe, the last through a posted runnable. That runnable is removed again
 * when the wallpaper is hidden or its surface is destroyed, so no queued draw runs without a
 * surface.
 */
package com.dalrano.chesslive;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

//Draws the service's background over the wallpaper surface and follows the swipes on it
class WallpaperEngine extends WallpaperService.Engine {
	private final CubeWallpaper1 service;
	private final Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	WallpaperEngine(CubeWallpaper1 service) {
		// Engine is an inner class of WallpaperService, so its super call needs the outer service
		// instance.
		service.super();
		this.service = service;
		setTouchEventsEnabled(true);
	}

	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		// The bitmap lives on the service and is decoded only once, by the first engine created.
		if (service.background == null)
			service.background = BitmapFactory.decodeResource(service.getResources(), R.drawable.s4_chessboard);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible)
			draw();
		else
			service.handler.removeCallbacks(drawRunnable);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		draw();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		service.handler.removeCallbacks(drawRunnable);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			service.touchDown = new Point((int) event.getX(), (int) event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP && service.touchDown != null) {
			service.touchUp = new Point((int) event.getX(), (int) event.getY());
			service.lastHorizontal = service.swipeHorizontal;
			service.lastVertical = service.swipeVertical;
			// Equal x counts as RIGHT and equal y as DOWN; the previous directions were saved just
			// above.
			service.swipeHorizontal = service.touchUp.x < service.touchDown.x
					? CubeWallpaper1.HorizontalDirection.LEFT : CubeWallpaper1.HorizontalDirection.RIGHT;
			service.swipeVertical = service.touchUp.y < service.touchDown.y
					? CubeWallpaper1.VerticalDirection.UP : CubeWallpaper1.VerticalDirection.DOWN;
			service.handler.post(drawRunnable);
		}
	}

	void draw() {
		SurfaceHolder holder = getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		// The canvas is null while the surface cannot be drawn on; unlocking in finally always
		// hands a locked canvas back.
		if (canvas == null)
			return;
		try {
			canvas.drawBitmap(service.background, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} finally {
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
