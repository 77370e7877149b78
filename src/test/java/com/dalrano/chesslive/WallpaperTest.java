/*
 * Runs the cube wallpaper service's engine under Robolectric and checks that a swipe becomes
 * horizontal and vertical directions and that a background exists afterwards.
 */
package com.dalrano.chesslive;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Test
	public void swipeIsFollowedAndBackgroundDrawn() {
		CubeWallpaper1 service = Robolectric.setupService(CubeWallpaper1.class);
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The swipe goes from (300, 100) to (100, 400): x falls by 200, giving LEFT, and y rises
		// by 300, which in screen coordinates is DOWN.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 400, 0));
		// Runs the work posted to the main looper before the service's fields are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(CubeWallpaper1.HorizontalDirection.LEFT, service.swipeHorizontal);
		assertEquals(CubeWallpaper1.VerticalDirection.DOWN, service.swipeVertical);
		assertNotNull(service.background);
	}
}
