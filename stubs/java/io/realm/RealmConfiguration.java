package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the object store's configuration: names the store (default.realm in the app's files folder). The
 * stand-in keeps the store in memory, so it starts empty in each process and never needs a migration.
 */
public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private final File folder;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        /** Nothing to do: an in-memory store always has the schema of the classes. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, "default.realm").getAbsolutePath());
        }
    }
}
