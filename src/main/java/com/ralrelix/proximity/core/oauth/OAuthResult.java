/*
 * End states of an OAuth flow: success, cancellation, or which step failed.
 */
package com.ralrelix.proximity.core.oauth;

public enum OAuthResult {
	OAUTH_SUCCESS,
	OAUTH_CANCELLATION,
	OAUTH_REQUEST_TOKEN_ERROR,
	OAUTH_AUTHORIZATION_ERROR,
	OAUTH_ACCESS_TOKEN_ERROR;
}
