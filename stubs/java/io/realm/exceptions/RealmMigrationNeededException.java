package io.realm.exceptions;

/**
 * Stand-in for the object store's error: the stored schema doesn't match the classes.
 */
public class RealmMigrationNeededException extends RuntimeException {
    private final String path;

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage);
        this.path = path;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + " (" + path + ")";
    }
}
