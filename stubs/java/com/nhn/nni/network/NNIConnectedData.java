package com.nhn.nni.network;

/**
 * Stand-in for the push connection library's connection data: the push server's primary and alternative addresses,
 * both this machine (no push server runs here, so the ports are 0), and which of them is in use.
 */
public class NNIConnectedData {
    private static final NNIConnectedData instance = new NNIConnectedData();

    private final byte[] connectIpAddress = {127, 0, 0, 1};
    private final byte[] alternativeConnectIpAddress = {127, 0, 0, 1};
    private boolean alternativeConnect;

    public static NNIConnectedData getInstance() {
        return instance;
    }

    public byte[] getConnectIpAddress() {
        return connectIpAddress.clone();
    }

    public int getConnectPort() {
        return 0;
    }

    public byte[] getAlternativeConnectIpAddress() {
        return alternativeConnectIpAddress.clone();
    }

    public int getAlternativeConnectPort() {
        return 0;
    }

    public void setAlternativeConnect(boolean alternativeConnect) {
        this.alternativeConnect = alternativeConnect;
    }
}
