/**
 * STAND-IN: the ad request that the banner is handed. An ad service is not rebuilt here: the
 * request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
