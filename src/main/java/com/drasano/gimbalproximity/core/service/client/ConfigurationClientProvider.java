/*
 * Creates the client lazily on the first getClient call and returns that same one afterward. The
 * lock keeps two first callers from building two clients.
 */
package com.drasano.gimbalproximity.core.service.client;

/**
 * Hands out the one shared ConfigurationClient.
 */
public final class ConfigurationClientProvider {

	private static ConfigurationClient client;

	private ConfigurationClientProvider() {
	}

	public static synchronized ConfigurationClient getClient() {
		if (client == null) {
			client = new ConfigurationClient();
		}
		return client;
	}
}
