package stubs.server;

import java.io.IOException;
import java.util.Map;

/**
 * One API family of the server stand-in (drive files, share, works groups, settings, media, together, contact, ...):
 * a file that adds its paths in {@link #register} and is named once in {@link StandInServer#FAMILIES}.
 */
public abstract class Family {
    /** Answers one request; the server has already checked the account's cookie. */
    public interface Handler {
        Answer handle(Call call) throws IOException;
    }

    protected final Account account;
    protected final Drive drive;

    protected Family(Account account, Drive drive) {
        this.account = account;
        this.drive = drive;
    }

    /** Puts this family's paths (e.g. "/GetList.ndrive") and their handlers into routes. */
    protected abstract void register(Map<String, Handler> routes);

    /** The answer to a request that lacks the account's cookie: INVALID_COOKIE, as the app's result codes name it. */
    protected Answer notSignedIn() {
        return Xml.error(2002, "invalid cookie");
    }

    /** The user a request acts for: its userid parameter, else the account. */
    protected String user(Call c) {
        return c.param("userid", account.userId);
    }

    /** False for a path that anyone may ask for, without the account's cookie. */
    protected boolean needsSignIn(String path) {
        return true;
    }
}
