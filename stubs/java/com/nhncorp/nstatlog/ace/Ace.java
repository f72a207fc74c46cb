package com.nhncorp.nstatlog.ace;

/**
 * Stand-in for the statistics library's holder of the app's AceClient.
 */
public class Ace {
    private static AceClient client;

    public static void init(AceClient aceClient) {
        client = aceClient;
    }

    public static AceClient client() {
        return client;
    }
}
