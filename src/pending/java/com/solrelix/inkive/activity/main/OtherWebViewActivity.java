/*
 * Opens one of the site's pages in a WebView, chosen by an integer intent extra, with JavaScript
 * and zoom enabled and a WebInterface exposed to scripts as "android". Links whose scheme starts
 * with "inkive" are swallowed, links to other hosts go to an outside viewer, and links on the
 * site's own host load in place.
 */
package com.solrelix.inkive.activity.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrelix.dorderio.R;
import com.solrelix.inkive.ApiConfig;
import com.solrelix.inkive.utilities.DisplayUtils;

public class OtherWebViewActivity extends Activity {
	static final String TAG = OtherWebViewActivity.class.getSimpleName();
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_web_view_activity);
		
		if(getActionBar() != null) getActionBar().hide();

		// A missing extra falls back to 4, the privacy page; 3 loads the terms page, 5 the book
		// printing page, and any other value loads nothing.
		int webViewActivityType = getIntent().getIntExtra("argWebViewActivityType", 4);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);

		DisplayUtils.setup();
		
		switch (webViewActivityType) {
		case 3:
			webView.loadUrl(ApiConfig.baseUrl+"tos?app=1");
			break;
		case 4:
			webView.loadUrl(ApiConfig.baseUrl+"privacy?app=1");
			break;
        case 5:
            webView.loadUrl(ApiConfig.baseUrl+"bookprinting");
            break;	
		default:
			break;
		}

		webView.addJavascriptInterface(new WebInterface(this), "android");
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handleLoad = false;
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				
				// Such links are marked handled and so never load.
				if(scheme.startsWith("inkive")){
					handleLoad = true;
				}else if(!TextUtils.equals(uri.getHost(), Uri.parse(ApiConfig.baseUrl).getHost())){
					// Pages off the app's own site open in the browser, away from the "android"
					// object.
					try {
						// If no app can open the link, the exception is dropped and the load still
						// counts as handled.
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
					}
					handleLoad = true;
				}else{
					// For same-host links the default client does not override, so the WebView
					// loads the page itself.
					handleLoad = super.shouldOverrideUrlLoading(view, url);
				}
				
				return handleLoad;
			}
		});
	}
}
