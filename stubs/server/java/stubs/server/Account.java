package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stand-in for the server's account store: the one account of stubs/resources/stubs.properties (the account that
 * the sign-in stand-in reports), and the stand-in's own settings (server.*).
 */
public final class Account {
    public final Properties settings;
    public final String userId;
    public final String userIdNo;
    public final String domainName;
    public final String domainId;
    public final String displayName;
    /** "NAME=VALUE", as the sign-in stand-in hands it to the app. */
    public final String cookie;

    public Account(Properties settings) {
        this.settings = settings;
        userId = settings.getProperty("account.userId");
        userIdNo = settings.getProperty("account.userIdNo");
        domainName = settings.getProperty("account.domainName");
        domainId = settings.getProperty("account.domainId");
        displayName = settings.getProperty("account.displayName");
        cookie = settings.getProperty("account.cookie");
    }

    /** Reads stubs.properties from the class path (stubs/resources is a resource folder of the build). */
    public static Account load() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Account.class.getResourceAsStream("/stubs.properties")) {
            if (in != null) {
                p.load(in);
            } else {
                try (InputStream file = Files.newInputStream(Path.of("stubs/resources/stubs.properties"))) {
                    p.load(file);
                }
            }
        }
        return new Account(p);
    }

    public String setting(String key, String fallback) {
        return settings.getProperty(key, fallback);
    }

    /** True when a Cookie header holds the account's session cookie as one of its pairs. */
    public boolean isSignedIn(String cookieHeader) {
        if (cookieHeader == null || cookie == null) {
            return false;
        }
        for (String pair : cookieHeader.split(";")) {
            if (pair.trim().equals(cookie)) {
                return true;
            }
        }
        return false;
    }
}
