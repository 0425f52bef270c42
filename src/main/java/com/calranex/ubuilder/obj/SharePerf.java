/*
 * An Application subclass that holds a PersistentCookieStore reference, reachable through the
 * static getInstance.
 */
package com.calranex.ubuilder.obj;

import android.app.Application;

public class SharePerf extends Application {
	public static SharePerf instance = null;
	/**
	 * Null until setPersistentCookieStore is called.
	 */
	public PersistentCookieStore persistentCookieStore;

	/**
	 * On the first call it builds one SharePerf with new and then keeps returning that object; the
	 * synchronized method stops concurrent first calls from creating two.
	 */
	public static synchronized SharePerf getInstance() {
		if (null == instance) {
			instance = new SharePerf();
		}
		return instance;
	}

	public PersistentCookieStore getPersistentCookieStore() {
		return persistentCookieStore;
	}

	public void setPersistentCookieStore(
			PersistentCookieStore persistentCookieStore) {
		this.persistentCookieStore = persistentCookieStore;
	}
}
