/*
 * Callback contract for a D3SView authorization flow: start, page-load progress and errors, and
 * completion with a token and login.
 */
package com.dalvoto.utils;

import eu.livotov.labs.android.d3s.D3SView;

public interface D3SSViewAuthorizationListener {
	public void onAuthorizationCompleted(String token, String login);

	public void onAuthorizationStarted(D3SView view);

	public void onAuthorizationWebPageLoadingError(int errorCode, String description, String failingUrl);

	public void onAuthorizationWebPageLoadingProgressChanged(int progress);
}
