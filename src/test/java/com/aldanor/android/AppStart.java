/*
 * The orientation sensor is added before setup because MainActivity without one shows only its
 * exit dialog. setup creates, resumes and shows the window, and native graphics mode lets the
 * drawn decor view hold real pixels. printTexts walks the view tree depth first, printing each
 * visible TextView in child order.
 */
package com.aldanor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/**
 * The README's start, not a test: launches MainActivity in its host (Robolectric, a phone with an
 * orientation sensor), prints the texts that the screen shows and writes the window to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		View root = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
		printTexts(root);
		// Bitmap.createBitmap throws on a zero width or height, so this needs the decor view sized
		// by setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if no target
		// folder exists there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	private void printTexts(View view) {
		// An invisible or gone view is skipped with its whole subtree, so only texts on screen
		// print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews and print their labels; an ImageButton falls into neither branch
		// and prints nothing.
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
