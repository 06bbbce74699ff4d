package com.cydevex.compassbalins7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity
		implements SensorEventListener {


	public TextView gradi,longitudineTxv, latitudineTxv, altitudineTxv, statoGps;
	public String direzione;
	public int modeOrientation;

	private SensorManager mSensorManager;
	private Sensor mMagnetometer;
	private Sensor mAccelerometer;

	private ImageView mPointer;
	private float[] mLastAccelerometer = new float[3];
	private float[] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	
	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];
	private float mCurrentDegree = 0f;
	private MyLocationListener mLocationListener = new MyLocationListener();


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SENZA BARRA DEL TITOLO
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// The screen stays on while this window is visible, so the compass can be read without
		// touching the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/**
		 * ANNUNCIO
		 */
		//VISUALIZZAZIONE DELL'ANNUNCIO
		AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		/**
		 * MAGNETOMETRO
		 */
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The dialog only informs the user. onCreate goes on, and the rest of the setup still runs
		// without a magnetometer.
		if(mSensorManager.
				getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("MAGNETOMETER")
					.setMessage("Your device is not present on the magnetometer and \n the compass can not work without this.")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
		mMagnetometer = mSensorManager.
				getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		mPointer = findViewById(R.id.imageView);

		// CARATTERE PERSONALIZZATO
		Typeface caratteriSpeciali = Typeface.createFromAsset(getAssets(),"fonts/Chelsea.ttf");

		// RICHIAMO TESTO E CARATTERE
		gradi = findViewById(R.id.textView1);
		latitudineTxv = findViewById(R.id.textView2);
		longitudineTxv = findViewById(R.id.textView3);
		altitudineTxv = findViewById(R.id.textView4);
		statoGps = findViewById(R.id.textViewGps);

		statoGps.setTypeface(caratteriSpeciali);
		latitudineTxv.setTypeface(caratteriSpeciali);
		longitudineTxv.setTypeface(caratteriSpeciali);
		altitudineTxv.setTypeface(caratteriSpeciali);
		gradi.setTypeface(caratteriSpeciali);

		/** PERMESSO USO SU GPS,
		 * questo permesso viene richiesto solo su
		 * versioni SDK maggore o uguale alla 23;
		 * sulle precedenti è già concesso e il GPS parte subito
		 */
		checkLocationPermission();

	}// end onCreate


	/**
	 * ACCETTA PERMESSI SU DISPOSITIVI GREATER THEN O EQUAL M VERSION
	 */
	public boolean checkLocationPermission(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						1);
			} else {
				ActivityCompat.requestPermissions(this, new
						String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						1);
			}
			// Returning false means no location updates are requested on this call. Updates are
			// started in the already-granted branch below, which onRequestPermissionsResult
			// takes again once the user grants the permission.
			return false;
		} else {
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// A minimum time of 0 and a minimum distance of 0 ask the GPS provider for every fix
			// it produces.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,
					mLocationListener);
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// If GPS is off, the labels keep their layout text until onProviderEnabled or
			// onProviderDisabled fires.
			if (gps_enabled) {
				statoGps.setText("GPS ENABLE");
				latitudineTxv.setText("SEARCH LAT.");
				longitudineTxv.setText("SEARCH LONG.");
				altitudineTxv.setText("SEARCH ALT.");
			}
			return true;
		}
	}//end checkLocationPermission

	@Override
	public void onRequestPermissionsResult(int requestCode,
														String permissions[],
														int[] grantResults) {
		switch (requestCode) {
			// The 1 here must match the request code passed to requestPermissions in
			// checkLocationPermission.
			case 1: {
				// An empty grantResults means the request was interrupted, and it is treated the
				// same as a denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkLocationPermission();
				} else {
					Toast.makeText(this,
							"Enable LOCATION permission to get location with GPS", Toast.LENGTH_LONG).show();
					statoGps.setText("NOT PERMISSION GPS");
				}
				return;
			}
		}
	}// end onRequestPermissionsResult

	protected void onResume() {
		super.onResume();
		// This listener is registered on the orientation sensor, not on mMagnetometer or
		// mAccelerometer. Those two fields are used only in the unregister calls of the menu.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);

	} // end onResume

	protected void onPause() {
		super.onPause();
		// With no sensor given, this removes every registration of this activity, so no readings
		// arrive while it is paused.
		mSensorManager.unregisterListener(this);
	} // end onPause

	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates, so the provider does not keep running for a closed activity.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
	} // end onDestroy


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}//end onAccuracyChanged

	@Override
	public void onSensorChanged(SensorEvent event) {
		// valore del sensore
		float gradi = Math.round(event.values[0]);
		//si contrassegna con il segno meno per far puntare al nord
		// e ruota in senso antiorario
		gradi = -gradi;
		// creata un'animazione per la rotazione in gradi
		RotateAnimation ra = new RotateAnimation(mCurrentDegree, gradi, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// definita e formattata l'animazione
		ra.setDuration(160);
		// This keeps the pointer at the end angle once the animation stops. Each new animation
		// then starts from mCurrentDegree, so the needle moves on from where it was and does not
		// snap back to 0.
		ra.setFillAfter(true);

		//fatta partire l'animazione
		mPointer.startAnimation(ra);
		// This is saved as the start angle of the next RotateAnimation. It stays negative, which
		// is why the heading text is computed from its negation below.
		mCurrentDegree = gradi;

		int gradiNegativi = Math.round(mCurrentDegree);
		// mCurrentDegree holds the negated reading, so flipping the sign again gives back the
		// 0–360 heading. Example: a sensor value of 45.4 rounds to 45, is stored as -45, and comes
		// back here as 45, which falls in the NE range.
		int gradi0a360n = gradiNegativi *-1;
		//Prima correzione gradi
		if(gradi0a360n <= 90 && gradi0a360n > 80) {
			direzione = "E";
		}
		if(gradi0a360n <= 80 && gradi0a360n > 56) {
			direzione = "ENE";
		}
		if(gradi0a360n <= 56 && gradi0a360n > 34) {
			direzione = "NE";
		}
		if(gradi0a360n <= 34 && gradi0a360n > 11) {
			direzione = "NNE";
		}
		if(gradi0a360n <= 11 && gradi0a360n >= 0) {
			direzione = "N";
		}
		// North is split in two: 0–11 here and 350–360 further down, because the heading wraps
		// around at 360.
		if(gradi0a360n <= 360 && gradi0a360n > 349) {
			direzione = "N";
		}
		if(gradi0a360n <= 349 && gradi0a360n > 326) {
			direzione = "NNW";
		}
		if(gradi0a360n <= 326 && gradi0a360n > 304) {
			direzione = "NW";
		}
		if(gradi0a360n <= 304 && gradi0a360n > 281) {
			direzione = "WNW";
		}
		if(gradi0a360n <= 281 && gradi0a360n > 258) {
			direzione = "W";
		}
		if(gradi0a360n <= 258 && gradi0a360n > 236) {
			direzione = "WSW";
		}
		if(gradi0a360n <= 236 && gradi0a360n > 215) {
			direzione = "SW";
		}
		if(gradi0a360n <= 215 && gradi0a360n > 191) {
			direzione = "SSW";
		}
		if(gradi0a360n <= 191 && gradi0a360n > 168) {
			direzione = "S";
		}
		if(gradi0a360n <= 168 && gradi0a360n > 146) {
			direzione = "SSE";
		}
		if(gradi0a360n <= 146 && gradi0a360n > 125) {
			direzione = "SE";
		}
		if(gradi0a360n <= 125 && gradi0a360n > 101) {
			direzione = "ESE";
		}
		if(gradi0a360n <= 101 && gradi0a360n > 90) {
			direzione = "E";
		}
		// END correzione gradi 1
		// Gradi e direzione, stessa larghezza della longitudine
		this.gradi.setWidth(longitudineTxv.getWidth());
		this.gradi.setText(" " + gradi0a360n + "°" + direzione + " ");

	}
	/** LISTENER GPS
	 */
	public class MyLocationListener implements LocationListener {
		// OPERAZIONE SU GPS ATTIVO
		@Override
		public void onLocationChanged(Location loc) {
			// formattazione gps localizzazione
			String latitudine= String.format("%.3f",
					loc.getLatitude());
			String longitudine= String.format("%.3f",
					loc.getLongitude());
			String altitudine= String.format("%.1f",
					loc.getAltitude());

			// The spaces around the text match the padding used on the other labels in this
			// method.
			statoGps.setText(" GPS ENABLE ");
			// visualizzazione valori latitudine
			latitudineTxv.setText(" Lat.: " + latitudine + " ");
			// Visualizzazione valori longitudine
			longitudineTxv.setText(" Long: " + longitudine + " ");
			// Visualizzazione valori altitudine
			altitudineTxv.setText(" Alt.: " +
					altitudine + "m ");
		}

		@Override
		public void onProviderDisabled(String provider) {
			// operazione su GPS non attivo
			statoGps.setText("GPS NOT ENABLE");
			// visualizzazione valori latitudine zero
			latitudineTxv.setText("NO LAT.");
			// Visualizzazione valori longitudine zero
			longitudineTxv.setText("NO LONG.");
			// Visualizzazione valori altitudine  zero
			altitudineTxv.setText("NO ALT.");
		}

		@Override
		public void onProviderEnabled(String provider) {
			statoGps.setText("GPS ENABLE");
			// visualizzazione valori latitudine caricamento
			latitudineTxv.setText("SEARCH LAT.");
			// Visualizzazione valori longitudine caricamento
			longitudineTxv.setText("SEARCH LONG.");
			// Visualizzazione valori altitudine caricamento
			altitudineTxv.setText("SEARCH ALT.");

		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
		}
	}/// FINE CLASSE GPS

	public void optionsMenu(View view) {
		// This is meant to be set as an onClick handler in the layout, which is why it takes a
		// View.
		this.openOptionsMenu();
	} // end optionsMenu


	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage(
				"Are you sure to exit?");
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// chiusura dell'applicazione
						finish();

					}
				});
		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() closes the dialog and the activity stays open.
						dialog.cancel();

					}
				});
		builder.show();

	}

	/**
	 * INIZIO MENU OPZIONI: SHARE, GPS, DONATE, CALIBRATE, E EXIT
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// CONDIVIDI LINK GUOGLE PLAY
			case R.id.share:
			mSensorManager.unregisterListener(this, mAccelerometer);
			mSensorManager.unregisterListener(this, mMagnetometer);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareSubject = ("OLD COMPASS");
			String shareBody = ("Download now! \n" +
					"https://play.google.com/store/apps/details?" +
					"id=com.cydevex.compassbalins7");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(shareIntent, "Share"));
			break;
			// ABILITA O DISABILITA IL GPS
			case R.id.gps:
			startActivity(new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
			// VISITA LA PAGINA DI PAY PAL
			case R.id.donate :
			mSensorManager.unregisterListener(this, mMagnetometer);
			Intent donateIntent =
					new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://www.paypal.com/cgi-bin/" +
									"webscr?cmd=_xclick&business=donations" +
									"%40mail%2eexample&lc=IT&item_name" +
									"=donation&button_subtype=services&no_note" +
									"=0&currency_code=EUR&bn=PP%2dBuyNowBF%" +
									"3abtn_buynowCC_LG%2egif%3aNonHostedGuest"));
			startActivity(donateIntent);
			finish();
			// ESCI DALL'APPLICAZIONE
			case R.id.exit :
			mSensorManager.unregisterListener(this, mMagnetometer);
			finish();
			break;
			// CALIBRAZIONE
			case R.id.calibrate :
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setMessage("Electric fields can disturb the compass ,"
					+ " or it may happen that the sensors are sometimes not are"
					+ " setup properly. \nIf you believe that the compass points north"
					+ " correct, wheel smartphone on all three axes twice and press OK.")
					.setTitle("CALIBRATE")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		return true;
	}
}
