/*
 * Holds the activity whose WebView exposes this object to page scripts as "android".
 */
package com.solrelix.inkive.activity.main;

final class WebInterface {

	final OtherWebViewActivity activity;

	WebInterface(OtherWebViewActivity activity) {
		this.activity = activity;
	}
}
