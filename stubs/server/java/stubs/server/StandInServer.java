package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the drive's servers (the works/real hosts of constants/UrlConstants and the CMS domain it hands the
 * app at sign-in): one HTTPS server on port 443 of this machine, which the app's JVM reaches through a hosts file
 * (-Djdk.net.hosts.file) and trusts through a trust store (-Djavax.net.ssl.trustStore); both are made by
 * stubs/server/prepare. It keeps the one account of stubs.properties and its drive as a folder on disk, and answers
 * each API family from what is stored there.
 *
 * <p>Run: {@code stubs/server/start [--seed DIR]...}; tests start it in-process (StandInServerRule).
 */
public final class StandInServer {
    /** The API families, one line each: a new family file is added here. */
    static final List<BiFunction<Account, Drive, Family>> FAMILIES = List.of(
            Notices::new,
            DriveFiles::new,
            Media::new,
            Share::new,
            Works::new,
            Together::new,
            Notifications::new,
            Settings::new,
            Settings.General::new,
            Contact::new,
            Links::new);

    public static final String KEYSTORE_PASSWORD = "changeit";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Drive drive;
    private final Account account;
    private final Map<String, Family.Handler> routes = new HashMap<>();

    private StandInServer(InetAddress address, Path keystore, Drive drive, Account account) throws Exception {
        this.drive = drive;
        this.account = account;
        for (BiFunction<Account, Drive, Family> make : FAMILIES) {
            Family family = make.apply(account, drive);
            Map<String, Family.Handler> own = new HashMap<>();
            family.register(own);
            own.forEach((path, handler) -> routes.put(path,
                    call -> !family.needsSignIn(path) || account.isSignedIn(call.header("Cookie")) ? handler.handle(call)
                            : family.notSignedIn()));
        }
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server on address:443 with a fresh drive in dataDir (emptied first), seeded with the files and
     * folders inside each seed folder.
     */
    public static StandInServer start(InetAddress address, Path keystore, Path dataDir, List<Path> seeds) throws Exception {
        Drive drive = Drive.create(dataDir, seeds);
        return new StandInServer(address, keystore, drive, Account.load());
    }

    public Drive drive() {
        return drive;
    }

    public Account account() {
        return account;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The address the hosts file maps the server's names to (its first word). */
    public static InetAddress addressOf(Path hostsFile) throws IOException {
        String line = Files.readAllLines(hostsFile).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).findFirst()
                .orElseThrow(() -> new IOException("no address in " + hostsFile));
        return InetAddress.getByName(line.trim().split("\\s+")[0]);
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The handler of a path: its own key, else the longest key ending in "*" that the path starts with. */
    private Family.Handler route(String path) {
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return routes.containsKey(path) || best == null ? routes.get(path) : routes.get(best);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call(exchange);
            Family.Handler handler = route(call.path);
            answer = handler == null ? Answer.status(404) : handler.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.status(500);
        }
        System.out.printf("stand-in: %s %s%s -> %d%n", exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                exchange.getRequestURI().getPath(), answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        long length = answer.file != null ? Files.size(answer.file) : answer.body.length;
        long from = resumeFrom(exchange, answer, length);
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : answer.status, length - from == 0 ? -1 : length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer.file != null) {
                try (InputStream in = Files.newInputStream(answer.file)) {
                    in.skipNBytes(from);
                    in.transferTo(out);
                }
            } else {
                out.write(answer.body);
            }
        }
    }

    /** Where a resumed download goes on: N of a request's "Range: bytes=N-" for a stored file, else 0 (all of it). */
    private static long resumeFrom(HttpExchange exchange, Answer answer, long length) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (answer.file == null || answer.status != 200 || range == null || !range.matches("bytes=\\d+-")) {
            return 0;
        }
        long from = Long.parseLong(range.substring(6, range.length() - 1));
        return from < length ? from : 0;
    }

    /** {@code StandInServer --hosts target/hosts --keystore target/stand-in.p12 [--data DIR] [--seed DIR]...} */
    public static void main(String[] args) throws Exception {
        Path hosts = Path.of("target/hosts");
        Path keystore = Path.of("target/stand-in.p12");
        Path data = null;
        List<Path> seeds = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--hosts": hosts = Path.of(args[i + 1]); break;
                case "--keystore": keystore = Path.of(args[i + 1]); break;
                case "--data": data = Path.of(args[i + 1]); break;
                case "--seed": seeds.add(Path.of(args[i + 1])); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (data == null) {
            data = Path.of(Account.load().setting("server.dataDir", "target/drive"));
        }
        InetAddress address = addressOf(hosts);
        start(address, keystore, data, seeds);
        System.out.printf("stand-in: serving %s:443 (the names in %s), drive in %s%n", address.getHostAddress(), hosts,
                data.toAbsolutePath());
    }
}
