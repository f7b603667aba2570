/*
 * Activity whose whole content is one OAuthWebView, built in onCreate. The view is started on
 * every resume, once the shared OAuthHolder exists. finish clears the view's history, cache and
 * timers and drops the reference before the usual finish.
 */
package com.ralrelix.proximity.core.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.logging.Logger;

public class ProximityOAuthWebActivity extends Activity {
	private OAuthWebView webView;

	private static Logger logger = InternalUtils.getLogger(ProximityOAuthWebActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        webView = new OAuthWebView(this);
        setContentView(webView);
	}
		
	@Override
    protected void onResume() {
        super.onResume();
        OAuthHolder.getInstance();
		webView.start();
    }
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Null once finish has run, so destroy is skipped in that case.
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	@Override
	public void finish(){
		if(webView != null){
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			webView.freeMemory();
			webView.pauseTimers();
			webView = null;
		}
		super.finish();
	}
}
