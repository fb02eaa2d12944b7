/*
 * A message supplies both the Runnable that executes it and the HTTP request that Runnable sends;
 * building that request may raise I/O, algorithm or key errors.
 */
package com.jallatix.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.methods.HttpRequestBase;

public interface IJallaTixMessage {
	Runnable createMessageRunnable();
	
	HttpRequestBase createHttpRequest() throws IOException,
	NoSuchAlgorithmException, InvalidKeyException;

}
