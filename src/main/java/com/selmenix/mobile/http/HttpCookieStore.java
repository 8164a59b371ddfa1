/*
 * Cookie container that connections read and replace and HttpConnectionManager keeps per host.
 */
package com.selmenix.mobile.http;

import java.util.Date;
import java.util.List;

public interface HttpCookieStore {
	public void addCookie(HttpCookie cookie);
	public List<HttpCookie> getCookies();
	public boolean clearExpired(Date date);
	public void clear();
}
