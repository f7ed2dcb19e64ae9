package com.renviro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start on its host: launches the home screen under Robolectric, lets its update check
 * reach the API (the stub server of stubs/ when it runs), and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
		waitFor(() -> false, 30);
		System.out.println("Title: " + activity.actionBar.getTitle());
		System.out.println("Tiles: " + tiles(activity));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** The labels of the home screen's tiles, as shown. */
	static List<String> tiles(LandingPageActivity activity) {
		List<String> labels = new ArrayList<>();
		GridView grid = activity.gridView;
		for (int i = 0; i < grid.getCount(); i++)
			labels.add(((TextView) ((View) grid.getItemAtPosition(i)).findViewById(R.id.label)).getText().toString());
		return labels;
	}

	/** Runs the main looper, a tenth of a second a round, until done or the rounds are over. */
	static void waitFor(BooleanSupplier done, int rounds) {
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
