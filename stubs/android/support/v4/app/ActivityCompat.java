/**
 * STAND-IN: the old Android support library's ActivityCompat, which no registry reachable here
 * serves. Its permission calls hand on to the framework's own Activity calls.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	/**
	 * Unlike the library, this stub calls the framework below API 23 too.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
