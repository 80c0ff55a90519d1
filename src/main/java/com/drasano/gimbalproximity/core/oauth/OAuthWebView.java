package com.drasano.gimbalproximity.core.oauth;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.service.rest.RestTask;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Shows the backend's sign-in page and hands the authorization code of the redirect to the
 * registered callback URL on to its listener.
 */
public class OAuthWebView extends WebView {

	/**
	 * Told the code of a successful sign-in, or why it failed.
	 */
	public interface OAuthListener {
		void exchangeAuthCode(String code);

		void onAuthFailure(OAuthStatus status);
	}

	private OAuthListener listener;

	public OAuthWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirect(url);
			}
		});
	}

	public void setOAuthListener(OAuthListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the given page, or with null the sign-in page for the stored app id and callback URL.
	 */
	public void loadLoginForm(String url) {
		if (url == null) {
			ProximityPreferences prefs = new ProximityPreferences(ApplicationHolder.getInstance().getContext());
			url = Uri.parse(RestTask.oauthUrl("authorize")).buildUpon()
					.appendQueryParameter("client_id", prefs.getAppId())
					.appendQueryParameter("redirect_uri", prefs.getCallbackUrl())
					.build().toString();
		}
		loadUrl(url);
	}

	/**
	 * A redirect to the callback URL ends the sign-in: its "code" goes to the listener, a redirect
	 * without one is an authorization error. Other pages load as usual.
	 */
	private boolean handleRedirect(String url) {
		String callbackUrl = new ProximityPreferences(ApplicationHolder.getInstance().getContext()).getCallbackUrl();
		if (callbackUrl == null || !url.startsWith(callbackUrl)) {
			return false;
		}
		String code = Uri.parse(url).getQueryParameter("code");
		if (code != null) {
			listener.exchangeAuthCode(code);
		} else {
			listener.onAuthFailure(OAuthStatus.OAUTH_AUTHORIZATION_ERROR);
		}
		return true;
	}
}
