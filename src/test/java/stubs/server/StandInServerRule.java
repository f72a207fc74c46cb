package stubs.server;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server stand-in in-process for the tests of a class (as a @ClassRule) or of each test (as a @Rule),
 * on the address and with the certificate that surefire's argLine hands the JVM (jdk.net.hosts.file,
 * javax.net.ssl.trustStore), with a fresh drive in target/stand-in-test-drive, seeded with the given folders' content.
 */
public class StandInServerRule extends ExternalResource {
    private final List<Path> seeds = new ArrayList<>();
    private StandInServer server;

    /** Copies the content of a folder (or a single file) into the drive's root at each start. */
    public StandInServerRule seed(Path folderOrFile) {
        seeds.add(folderOrFile);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        Path keystore = Path.of(System.getProperty("javax.net.ssl.trustStore"));
        Path hosts = Path.of(System.getProperty("jdk.net.hosts.file"));
        for (int tries = 1; server == null; tries++) {
            try {
                server = StandInServer.start(StandInServer.addressOf(hosts), keystore,
                        keystore.resolveSibling("stand-in-test-drive"), seeds);
            } catch (java.net.BindException e) { // the last test's server may still be letting go of its port
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        server = null;
    }

    /** The stored drive, to look at what the app's requests left there. */
    public Drive drive() {
        return server.drive();
    }

    /**
     * Puts a file into the stored drive as if it had been there since a time (minutes after a fixed one): the drive
     * takes a file's time as its creation time when it first sees it.
     */
    public void put(String href, byte[] content, long minute) throws IOException {
        Path file = drive().dataDir().resolve("files" + href);
        Files.write(file, content);
        Files.setLastModifiedTime(file, FileTime.fromMillis(1700000000000L + minute * 60000));
    }

    public Account account() {
        return server.account();
    }
}
