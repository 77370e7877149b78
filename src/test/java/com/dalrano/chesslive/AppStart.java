package com.dalrano.chesslive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the activity named by -Dactivity (the launcher by default)
 * in Robolectric, lets it run for -Dseconds, saves target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "ActivityNewChessMain");
		Intent intent = new Intent().setClassName("com.dalrano.chesslive",
				name.contains(".") ? name : "com.dalrano.chesslive." + name);
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		ShadowLooper.idleMainLooper(Long.getLong("seconds", 6), java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null)
			System.out.println("started: " + next.getComponent());
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
