/**
 * STAND-IN: the old Android support library's ContextCompat, which no registry reachable here
 * serves. Its permission check hands on to the framework's own Context call.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	/**
	 * Unlike the library, this stub has no null check and no pre-23 path.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
