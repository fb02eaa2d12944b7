package com.jallatix.android;

import java.io.IOException;

import standin.StandInServer;

/**
 * Test helper: the stand-in server with the config reply that JALLATIX_CFGURL points at, giving the
 * track and ad server addresses and every config key the SDK reads.
 */
public final class JallaTixStandIn {
	/**
	 * configure cuts off the last character, so this string must keep ending in the object's
	 * closing brace, with no trailing comma.
	 */
	public static final String CONFIG = "{\"trcsvr\":\"" + StandInServer.BASE + "/jallatix/track?\","
			+ "\"adsvr\":\"" + StandInServer.BASE + "/jallatix/ad?\",\"track_on\":1,\"intervalcountlimit\":0,"
			+ "\"enablelocation\":false,\"adswitch\":true,\"intervalswitchtype\":0,\"intervaltime\":30,\"adanimation\":0}";

	public static StandInServer start() throws IOException {
		StandInServer server = StandInServer.start();
		server.put("/jallatix/config", CONFIG);
		return server;
	}

	/**
	 * Serves CONFIG with these values changed and hands it to ConfigManager as its reply does. The
	 * SDK's singletons live as long as the sandbox, so a test sets the config it reads whatever an
	 * earlier test class left there.
	 */
	public static void configure(StandInServer server, String values) {
		// The values must begin with a comma: ",\"adswitch\":false" gives
		// ...\"adanimation\":0,\"adswitch\":false}.
		server.put("/jallatix/config", CONFIG.substring(0, CONFIG.length() - 1) + values + "}");
		JallaTixConfigureDomainMessage message = new JallaTixConfigureDomainMessage();
		message.params.putString("cfgurl", StandInServer.BASE + "/jallatix/config");
		// The inner callback is bound to the ConfigManager singleton, so the reply reaches the
		// same instance the SDK reads.
		message.callback = ConfigManager.getInstance().new ConfigCallback();
		// run() is called directly on the test's own thread, not handed to any queue or executor.
		message.createMessageRunnable().run();
	}
}
