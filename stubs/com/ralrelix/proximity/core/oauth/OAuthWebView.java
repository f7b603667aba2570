// Proximity SDK stand-in for the OAuth sign-in page (a sign-in service is not rebuilt): a blank web view.
package com.ralrelix.proximity.core.oauth;

import android.content.Context;
import android.webkit.WebView;

public final class OAuthWebView extends WebView {
	public OAuthWebView(Context context) {
		super(context);
	}

	public void start() {
		loadUrl("about:blank");
	}
}
