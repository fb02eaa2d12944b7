package com.jallatix.android;

import java.io.IOException;

import standin.StandInServer;

/**
 * Test helper: the stand-in server with the config reply that JALLATIX_CFGURL points at, giving the
 * track and ad server addresses and every config key the SDK reads.
 */
public final class JallaTixStandIn {
	public static final String CONFIG = "{\"trcsvr\":\"" + StandInServer.BASE + "/jallatix/track?\","
			+ "\"adsvr\":\"" + StandInServer.BASE + "/jallatix/ad?\",\"track_on\":1,\"intervalcountlimit\":0,"
			+ "\"enablelocation\":false,\"adswitch\":true,\"intervalswitchtype\":0,\"intervaltime\":30,\"adanimation\":0}";

	public static StandInServer start() throws IOException {
		StandInServer server = StandInServer.start();
		server.put("/jallatix/config", CONFIG);
		return server;
	}
}
