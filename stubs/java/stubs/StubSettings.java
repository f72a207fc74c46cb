package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the stand-ins' settings file, stubs.properties, from the class path (helper of the stand-ins in stubs/).
 */
public final class StubSettings {
    private static Properties properties;

    private StubSettings() {
    }

    /** The value of the key; a missing key is a broken settings file. */
    public static synchronized String get(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = StubSettings.class.getResourceAsStream("/stubs.properties")) {
                if (in == null) {
                    throw new IllegalStateException("stubs.properties is not on the class path");
                }
                loaded.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("stubs.properties can't be read", e);
            }
            properties = loaded;
        }
        String value = properties.getProperty(key);
        if (value == null) {
            throw new IllegalStateException("stubs.properties has no " + key);
        }
        return value;
    }
}
