package com.drasano.gimbalproximity.core.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.ralrelix.service.ProximityServiceImpl;

/**
 * Activity for displaying OAuth capable webview.
 *
 */
public class ProximityOAuthWebActivity extends Activity {
	// Logger
	static {
		// Runs once when the class loads, registering a logger under the simple class name.
		ProximityPreferences.createLogger( ProximityOAuthWebActivity.class.getSimpleName() );
	}

	/**
	 * An instance OAuth WebView.
	 */
	private OAuthWebView webView;
	
	/**
	 * Call when the activity is starting.
	 */
	@Override
    protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		webView = new OAuthWebView( this );
		webView.setOAuthListener( ProximityServiceImpl.getInstance( this ).getOAuthListener() );

        setContentView( webView );
    }
	
	/**
	 * Call when activity's OWebView will start interacting with the user.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reloads the login form on every resume, including the first one after onCreate.
		webView.loadLoginForm( null );
	}
	
	/**
	 * Call when activity's OWebView is going to be destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// finish clears the field, so this teardown runs only when finish did not already do it.
		if ( webView != null ) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Call to finish the current activity.
	 */
	@Override
	public void finish()
	{
		if ( webView != null ) {
			// Prevent WebView from further usage.
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache( true );
			
			// Free any resources.
			webView.freeMemory();
			// Pauses this WebView only, not the timers that every WebView in the process shares.
			webView.onPause();
			webView.destroy();
			
			webView = null;
		}
		
		super.finish();
	}
}
