/* Stand-in for Google Play services (common.api): an API a GoogleApiClient can use. Small code written for this app, not the real library. */
package com.google.android.gms.common.api;

/**
 * Names an API. Its {@link Client} (stand-in plumbing) is told when a client that added the API
 * disconnects, so the API can drop what it holds for that client.
 */
public final class Api {

    /** Stand-in plumbing: per-client clean-up of an API. */
    public interface Client {
        void onDisconnect(GoogleApiClient client);
    }

    private final String name;
    private final Client client;

    public Api(String name, Client client) {
        this.name = name;
        this.client = client;
    }

    public String getName() {
        return name;
    }

    void disconnect(GoogleApiClient googleApiClient) {
        if (client != null) {
            client.onDisconnect(googleApiClient);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
