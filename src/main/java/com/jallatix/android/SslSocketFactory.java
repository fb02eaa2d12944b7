/*
 * An SSLSocketFactory for the Apache HTTP client, built without a custom trust store.
 */
package com.jallatix.android;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 的 SocketFactory，使用系统默认的信任证书.
 */
final class SslSocketFactory extends SSLSocketFactory {

	SslSocketFactory() throws GeneralSecurityException {
		// The cast selects the constructor that takes a KeyStore for the null argument.
		super((KeyStore) null);
	}
}
