package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the account's settings kept on the server: the share environment, the share agreement and the push
 * flags of each device (CMS paths, XML), and the EMS general settings (JSON, {@link General}): notice push flag,
 * content search index, mobile network use. What is set is kept in dataDir/settings.properties and read back by the
 * getters (and by GetRegisterUserInfo's isshareagree and usedocindex, and its mobiledownloadauth, "true" = no download
 * to the phone, which only the domain's admin sets: a test writes it there). A device is known by its uniquekey (else
 * its deviceid) once UpdateDeviceInfo registered it, until DeleteDeviceInfo; its push flags are on until turned off (an
 * unknown device: 301).
 */
public final class Settings extends Family {

    public Settings(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/GetShareEnv.ndrive", c -> Xml.ok(new Xml().el("autoaccept", get(drive, "autoaccept", "N"))));
        routes.put("/SetShareEnv.ndrive", c -> {
            String flag = c.param("autoaccept", "");
            if (!flag.equals("Y") && !flag.equals("N")) {
                return Xml.error(3010, "autoaccept must be Y or N");
            }
            set(drive, "autoaccept", flag);
            return Xml.ok(new Xml().el("autoaccept", flag));
        });
        routes.put("/SetShareAgreeUserInfo.ndrive", c -> {
            String agree = c.param("agree", "");
            if (!agree.equals("T") && !agree.equals("F")) {
                return Xml.error(3010, "agree must be T or F");
            }
            set(drive, "isshareagree", agree);
            return Xml.ok(null);
        });
        routes.put("/GetPushFlag.ndrive", c -> !registered(drive, c) ? Xml.error(301, "unknown device")
                : Xml.ok(new Xml().el("pushflag", get(drive, device(c) + "pushflag", "T"))));
        routes.put("/SetPushFlag.ndrive", c -> {
            if (!registered(drive, c)) {
                return Xml.error(301, "unknown device");
            }
            String flag = c.param("pushflag", "");
            if (!flag.equals("T") && !flag.equals("F")) {
                return Xml.error(3010, "pushflag must be T or F");
            }
            set(drive, device(c) + "pushflag", flag);
            return Xml.ok(new Xml().el("pushflag", flag));
        });
        routes.put("/UpdateDeviceInfo.ndrive", c -> {
            if (c.param("deviceid", "").isEmpty()) {
                return Xml.error(3010, "no deviceid");
            }
            set(drive, device(c) + "devicetype", c.param("devicetype", ""));
            set(drive, device(c) + "deviceid", c.param("deviceid", ""));
            return Xml.ok(null);
        });
        routes.put("/DeleteDeviceInfo.ndrive", c -> {
            String prefix = device(c);
            synchronized (Settings.class) {
                Properties p = load(drive);
                p.keySet().removeIf(k -> k.toString().startsWith(prefix));
                store(drive, p);
            }
            return Xml.ok(null);
        });
    }

    /** The key prefix of the request's device. */
    static String device(Call c) {
        return "device." + c.param("uniquekey", c.param("deviceid", "")) + ".";
    }

    static boolean registered(Drive drive, Call c) throws IOException {
        return get(drive, device(c) + "deviceid", null) != null;
    }

    /** A stored setting of the drive's account, or the fallback. */
    static String get(Drive drive, String key, String fallback) throws IOException {
        synchronized (Settings.class) {
            return load(drive).getProperty(key, fallback);
        }
    }

    static void set(Drive drive, String key, String value) throws IOException {
        synchronized (Settings.class) {
            Properties p = load(drive);
            p.setProperty(key, value);
            store(drive, p);
        }
    }

    private static Path file(Drive drive) {
        return drive.dataDir().resolve("settings.properties");
    }

    private static Properties load(Drive drive) throws IOException {
        Properties p = new Properties();
        if (Files.exists(file(drive))) {
            try (InputStream in = Files.newInputStream(file(drive))) {
                p.load(in);
            }
        }
        return p;
    }

    private static void store(Drive drive, Properties p) throws IOException {
        try (OutputStream out = Files.newOutputStream(file(drive))) {
            p.store(out, "settings of the account, kept by the server stand-in");
        }
    }

    /** The EMS general settings (JSON, as BaseNDriveResult's Gson names read it). */
    public static final class General extends Family {

        public General(Account account, Drive drive) {
            super(account, drive);
        }

        @Override
        protected void register(Map<String, Handler> routes) {
            routes.put("/api/general/getNoticePush.nhn", c -> !registered(drive, c) ? Json.error(301, "unknown device")
                    : flag(get(drive, device(c) + "noticeflag", "true")));
            routes.put("/api/general/setNoticePush.nhn", c -> {
                if (!registered(drive, c)) {
                    return Json.error(301, "unknown device");
                }
                String flag = c.param("flag", "");
                if (!flag.equals("true") && !flag.equals("false")) {
                    return Json.error(3010, "flag must be true or false");
                }
                set(drive, device(c) + "noticeflag", flag);
                return flag(flag);
            });
            // content search: the root path "N:/" ("[\"N:/\"]") turns the index of the whole drive on or off
            routes.put("/api/works/registerIndexedFolderList.nhn", c -> {
                String use = c.param("useYn", "");
                if (!use.equals("1") && !use.equals("0")) {
                    return Json.error(3010, "useYn must be 1 or 0");
                }
                if (!c.param("totalpathlist", "").contains("\"N:/\"")) {
                    return Json.error(3010, "no folder to index");
                }
                set(drive, "usedocindex", use.equals("1") ? "Y" : "N");
                return Json.ok(new Json());
            });
            routes.put("/api/general/setTransferStatus.nhn", c -> {
                for (String name : new String[] {"updownload3g4g", "autoupload3g4g"}) {
                    String value = c.param(name, "");
                    if (!value.equals("1") && !value.equals("0")) {
                        return Json.error(3010, name + " must be 1 or 0");
                    }
                    set(drive, name, value);
                }
                return Json.ok(new Json());
            });
        }

        @Override
        protected Answer notSignedIn() {
            return Json.error(2002, "invalid cookie");
        }

        private static Answer flag(String flag) {
            return Json.ok(new Json().put("flag", Boolean.valueOf(flag)));
        }
    }
}
