/*
 * Drives MainActivity through Robolectric and checks what it shows and starts: compass text and
 * rotation from orientation events, GPS status and coordinate labels from location-provider
 * changes, the location-permission round trip, each options-menu item, and the back-key exit
 * dialog. Each test first sets the shadowed sensor and location services the activity will find,
 * then builds the activity, then feeds events and reads views. Reading a label always drains the
 * main looper first, so updates the activity posts land before the assertion.
 */
package com.cydevex.compassbalins7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The one permission array used both to match the activity's request and to grant or deny it.
	 */
	private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * These shadows wrap the same application services the activity obtains, so sensors added and
	 * provider states set here are what the activity sees.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowSensorManager sensors =
			shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	private final ShadowLocationManager locations =
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

	/**
	 * The provider state must be set before setup, since the GPS label checked right after start
	 * is already settled by then.
	 */
	private MainActivity start(boolean gpsOn) {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(MainActivity activity, int id) {
		// Drains queued main-thread work so text posted by listeners is in place before it is
		// read.
		idle();
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(MainActivity activity, int id) {
		// Runs the options-menu item as if the user picked it; the assertion fails if the activity
		// reports the item as not handled.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
	}

	private static Location fix() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(45.4642);
		location.setLongitude(9.1900);
		location.setAltitude(120.3);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	@Test
	public void startShowsTheCompassScreen() {
		// A magnetometer is registered before start so the missing-sensor dialog never appears,
		// which the last assertion relies on.
		addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		MainActivity activity = start(false);
		assertNull(activity.getActionBar());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
		assertEquals("GPS", text(activity, R.id.textViewGps));
		assertNotNull(activity.findViewById(R.id.adView));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noMagnetometerShowsDialogAndStartGoesOn() {
		// No sensor is added here, so the magnetometer dialog shows, yet the permission request is
		// still made afterwards.
		MainActivity activity = start(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("MAGNETOMETER", shadowOf(dialog).getTitle());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void locationPermissionIsAskedDeniedAndGranted() {
		MainActivity activity = start(true);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 1 is the one passed back in every onRequestPermissionsResult call below.
		assertEquals(1, request.requestCode);
		assertArrayEquals(FINE, request.requestedPermissions);

		activity.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Enable LOCATION permission to get location with GPS", ShadowToast.getTextOfLatestToast());
		assertEquals("NOT PERMISSION GPS", text(activity, R.id.textViewGps));

		// The shadow grant comes before the GRANTED result so any permission check the activity
		// makes afterwards also passes.
		shadowOf(activity.getApplication()).grantPermissions(FINE);
		activity.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("GPS ENABLE", text(activity, R.id.textViewGps));
		locations.simulateLocation(fix());
		assertEquals(" Lat.: 45.464 ", text(activity, R.id.textView2));
	}

	@Test
	public void emptyGrantResultsCountAsDenial() {
		MainActivity activity = start(true);
		// An empty result array, as delivered when the permission prompt is cancelled, must be
		// handled like a denial rather than read at index 0.
		activity.onRequestPermissionsResult(1, FINE, new int[0]);
		assertEquals("NOT PERMISSION GPS", text(activity, R.id.textViewGps));
	}

	@Test
	public void gpsReadoutFollowsTheProvider() {
		// Granted before the activity is built, so its start path goes straight to listening for
		// fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals("GPS ENABLE", text(activity, R.id.textViewGps));
		assertEquals("SEARCH LAT.", text(activity, R.id.textView2));

		locations.simulateLocation(fix());
		// The fix's 45.4642 and 9.1900 appear with three decimals, 45.464 and 9.190, and the
		// altitude 120.3 with one decimal and an m suffix.
		assertEquals(" Lat.: 45.464 ", text(activity, R.id.textView2));
		assertEquals(" Long: 9.190 ", text(activity, R.id.textView3));
		assertEquals(" Alt.: 120.3m ", text(activity, R.id.textView4));

		// Turning the provider off replaces the status and coordinate labels; turning it back on
		// shows SEARCH placeholders until a new fix arrives.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("GPS NOT ENABLE", text(activity, R.id.textViewGps));
		assertEquals("NO LAT.", text(activity, R.id.textView2));

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("SEARCH ALT.", text(activity, R.id.textView4));

		controller.pause().stop().destroy();
		// After destroy no GPS location request may stay registered.
		assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void gpsReadoutStartsBelowApi23() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		// SDK_INT is forced to 22 so the activity takes its path for versions without runtime
		// permissions, yet still ends with GPS enabled.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		assertEquals("GPS ENABLE", text(start(true), R.id.textViewGps));
	}

	@Test
	public void compassTurnsWhileShown() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The activity listens to the orientation sensor once resumed and, as checked at the end,
		// stops once paused.
		assertTrue(sensors.hasListener(activity, orientation));

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{45.4f, 0, 0}).build());
		// A heading of 45.4 is shown as whole degrees, 45, with its sector NE, and the needle
		// image gets a rotation animation.
		assertEquals(" 45°NE ", text(activity, R.id.textView1));
		assertTrue(activity.findViewById(R.id.imageView).getAnimation() instanceof RotateAnimation);

		controller.pause();
		assertFalse(sensors.hasListener(activity));
	}

	@Test
	public void headingSectorsWrapToNorth() {
		Sensor orientation = addSensor(Sensor.TYPE_ORIENTATION);
		MainActivity activity = start(false);
		float[] readings = {5, 100, 200, 300, 355};
		// The expected labels fit sixteen sectors of 22.5° centred on each point: 100 lies in
		// 78.75–101.25 (E), 200 in 191.25–213.75 (SSW), 300 in 281.25–303.75 (WNW), and 355 past
		// 348.75 wraps back to N.
		String[] shown = {" 5°N ", " 100°E ", " 200°SSW ", " 300°WNW ", " 355°N "};
		for (int i = 0; i < readings.length; i++) {
			activity.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[]{readings[i], 0, 0}).build());
			assertEquals(shown[i], text(activity, R.id.textView1));
		}
	}

	@Test
	public void menuButtonOpensTheOptionsMenu() {
		MainActivity activity = start(false);
		ArrayList<View> buttons = new ArrayList<>();
		// The MENU button is found by its text, since the test only knows its label.
		activity.getWindow().getDecorView().findViewsWithText(buttons, "MENU", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		idle();

		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The options panel is the window added last after the click, so its view is the last one
		// listed.
		View panel = windows.get(windows.size() - 1);
		for (String title : new String[]{"SHARE", "GPS", "DONATE", "CALIBRATE", "EXIT"}) {
			ArrayList<View> items = new ArrayList<>();
			panel.findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
			// The title is passed as the failure message so a missing item is named.
			assertEquals(title, 1, items.size());
		}
	}

	@Test
	public void shareOpensAChooser() {
		MainActivity activity = start(false);
		select(activity, R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("OLD COMPASS", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text must carry the app's own package id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.cydevex.compassbalins7"));
	}

	@Test
	public void gpsOpensLocationSettings() {
		MainActivity activity = start(false);
		select(activity, R.id.gps);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void donateOpensTheLinkAndCloses() {
		MainActivity activity = start(false);
		select(activity, R.id.donate);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains("item_name=donation"));
		// Choosing donate both opens the link and finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void calibrateShowsAdvice() {
		MainActivity activity = start(false);
		select(activity, R.id.calibrate);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CALIBRATE", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Electric fields"));
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void exitCloses() {
		MainActivity activity = start(false);
		select(activity, R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeClosing() {
		MainActivity activity = start(false);
		// A full press, down then up, is sent so the back key is handled as the system would
		// deliver it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getMessage());

		// The negative button only dismisses the dialog; the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// On a second press, the positive button of the new dialog finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
