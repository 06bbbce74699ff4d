package com.cydevex.compassbalins7;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * THE START: launches MainActivity in its host, Robolectric, as a phone would, and prints what
 * the screen then shows. Run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// setup() runs create, start and resume, so the labels and any dialog shown at start are
		// in place before they are read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] labels = {R.id.textView1, R.id.textViewGps, R.id.textView2, R.id.textView3, R.id.textView4};
		for (int id : labels) {
			System.out.println("label: " + ((TextView) activity.findViewById(id)).getText());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when the start opened no dialog. The check keeps the print from failing on a normal
		// start.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
	}
}
