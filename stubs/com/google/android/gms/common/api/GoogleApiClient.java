// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), and with
// it for the sign-in: connect always succeeds at once and the client stays connected.
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected = false;

    /**
     * No connection callbacks are ever invoked, unlike the real client.
     */
    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }
}
