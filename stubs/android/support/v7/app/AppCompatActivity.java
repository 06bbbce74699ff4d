/**
 * STAND-IN: the old Android support library's AppCompatActivity, which no registry reachable
 * here serves. Everything MainActivity calls on it is android.app.Activity's own.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the library, this stub adds nothing to Activity, so there is no support action bar.
 */
public class AppCompatActivity extends Activity {
}
