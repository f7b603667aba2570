/*
 * Keeps one lazily created OAuthHolder; getInstance builds it on first call, under a class-level
 * lock.
 */
package com.ralrelix.proximity.core.oauth;

public final class OAuthHolder{
	private static OAuthHolder instance;
	
	public static OAuthHolder getInstance(){
		if(instance == null){
			createInstance();
		}
		return instance;
	}
	
	private static synchronized void createInstance(){
		if(instance == null){
			instance = new OAuthHolder();
		}
	}
}
