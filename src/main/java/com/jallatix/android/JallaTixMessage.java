/*
 * Abstract base for SDK messages, holding a type, an optional callback, a result bundle and a
 * random UUID id. The apk service uses that id as its map key and notification id. Both factory
 * methods return null here, so subclasses must override them to be executable.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class JallaTixMessage implements IJallaTixMessage {
	
	int messageType;
	public IJallaTixMessageCallback callback;
	public Bundle result = new Bundle();
	UUID messageId = UUID.randomUUID();

	protected JallaTixMessage() {
		super();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Clears the result bundle when the message is collected.
		result.clear();
		return;
	}

	@Override
	public HttpRequestBase createHttpRequest() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
		return null;
	}

	@Override
	public Runnable createMessageRunnable() {
		return null;
	}
	
}
