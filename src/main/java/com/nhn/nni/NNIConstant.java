/*
 * Holds the push client's shared constants plus lazily filled static caches: client type, package
 * type, resolved service package, target SDK version, and the lookup and push server addresses.
 * Most getters fill their cache on the first successful call and return it afterwards;
 * initClientType and initServerAddress reset the client type and both addresses to null so the
 * next getter recomputes them. The lookup address depends on the client type loaded from
 * NNIPreferences. The push address is built from raw IP bytes held by NNIConnectedData and
 * switches to the alternative endpoint when the network controller's retry count reaches its
 * reconnect limit.
 */
package com.nhn.nni;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.nhn.nni.network.NNIConnectedData;
import com.nhn.nni.network.NNINetworkController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NNIConstant {
    public static final String TAG = "NNI";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    public static final long NELO_LOG_SEND_INTERVAL_MS = 24 * 60 * 60 * 1000L;                      // 24시간에 한 번씩 로그를 샌드 한다.
    public static final String NELO_INSTANCE_NAME = "NNI_NELO";                                     // 넬로 인스턴스 이름
    /**
     * VERSION_CODE is a compile-time constant declared at the end of the class, so this folds to
     * "1" + 2 + ".0.3" = "12.0.3" even though it appears earlier.
     */
    public static final String VERSION_NAME = "1" + NNIConstant.VERSION_CODE + ".0.3";
    public static final String SERVICE_CLASS = "com.nhn.nni.NNIMessageService";

    public static final String KEY_TYPE = "client.type";
    public static final String KEY_RECONNECT_COUNT = "reconnect.count";

    // Network Status
    public static final int NETWORK_STATUS_SOCKET_EXCEPTION = -1;       // SOCKET EXCEPTION
    public static final int NETWORK_STATUS_READY = 0;                   // INITIAL STATUS
    public static final int NETWORK_STATUS_CONNECTED_NPUSH = 2;         // NPUSH SERVER CONNECTED
    public static final int NETWORK_STATUS_GRACEFULLY_CLOSED = 3;      // SOCKET GRACEFULLY CLOSED
    public static final int NETWORK_STATUS_DISCONNECTED = 4;            // SOCKET DISCONNECTED
    public static final int NETWORK_STATUS_CONNECTIONPENDING = 5;       // SOCKET CONNECTION PENDING
    public static final int NETWORK_STATUS_REFUSE = 6;                  // SOCKET CONNECTION REFUSE
    public static final int NETWORK_STATUS_CONNECTED_SUBSCRIBE = 7;     // SUBSCRIBE
    public static final int NETWORK_STATUS_CONNECTED_LOOKUP = 8;        // LOOKUP SERVER CONNECTED
    public static final int NETWORK_STATUS_SESSION_EXCHANGE = 9;    // LOOKUP SESSION EXCHANGE

    public static final int REQ_LOOKUP_CONNECT = 0;
    public static final int REQ_NPUSH_CONNECT = 1;
    public static final int REQ_API_CALL = 3;

    public static final int SLEEP_TIME = 10 * 1000;
    public static final int INT_CODE_ERRORLOGIN = -1;                   // SocketException -> ErrorLogin
    public static final int INT_CODE_SOCKETCLOSED = -2;                 // SocketException -> SocketClosed

    public static final int RES_CODE_SUCCESS = 0;

    public static final boolean USE_ENCRYPTION = true;

    /**
     * Evaluated once when the class initializes; for this class's own package the first prefix
     * test in getPackageType matches, so it is GLOBAL here.
     */
    public static final PackageType PACKAGE_TYPE = getPackageType();

    /**
     * Null means not yet resolved; the getters below fill these and initServerAddress clears them.
     */
    public static InetSocketAddress nPushServerAddress = null;
    public static InetSocketAddress lookupServerAddress = null;

    /**
     * An empty string and -1 mark the service package and the target SDK version as not yet looked
     * up.
     */
    private static String servicePackageName = "";
    private static int targetSdkVersion = -1;

    public enum PackageType {
        GLOBAL("com.nhn.nni"),
        LINE("jp.naver.nni");

        private PackageType(String s) {
            mName = s;
        }

        private String mName;

        @Override
        public String toString() {
            return mName;
        }
    }

    public enum ClientType {
        REAL("real"),
        REAL_DEBUG("real_debug"),
        BETA("beta"),
        ALPHA("alpha");

        private ClientType(String s) {
            mName = s;
        }

        private String mName;

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Matches case-insensitively against the lowercase names, so "Beta" gives BETA; null or an
         * unknown string gives null.
         */
        public static ClientType fromString(String s) {
            if (s != null) {
                for (ClientType ct : ClientType.values()) {
                    if (s.equalsIgnoreCase(ct.mName)) {
                        return ct;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Cached client type; null makes the next getClientType reload it from preferences.
     */
    protected static ClientType CLIENT_TYPE = null;
    public static AtomicInteger wakeLockRefCount = new AtomicInteger(0);

    /**
     * If preferences yield null, the cache stays null and every later call retries the load.
     */
    public static ClientType getClientType(Context ctx) {
        if (CLIENT_TYPE != null) {
            return CLIENT_TYPE;
        }

        CLIENT_TYPE = NNIPreferences.loadLocalClientType(ctx);
        return CLIENT_TYPE;
    }

    /**
     * A null argument leaves the cache unchanged; the previous value, possibly null, is returned
     * either way.
     */
    public static ClientType setClientType(ClientType clientType) {
        ClientType prev = CLIENT_TYPE;

        if (clientType != null) {
            CLIENT_TYPE = clientType;
        }

        return prev;
    }

    public static void initClientType() {
        CLIENT_TYPE = null;
    }

    /**
     * 현재 패키지가 Global or Line or 이외 패키지인지 구분하는 메서드.
     * 해당 패키지 이름과 포함된 접두사(com.nhn 나 jp.naver)를 검사해서 다룬다.
     *
     * @return Global 패키지일 경우 PackageType.GLOBAL<br>
     *         Line  패키지일 경우 PackageType.LINE<br>
     *         이외 패키지일 경우 (null)
     */
    static PackageType getPackageType() {
        // Package.toString() yields "package " followed by the name, so the contains tests below
        // match the prefix anywhere in that text; a package matching neither gives null.
        String packageName = NNIConstant.class.getPackage().toString();

        if (packageName != null) {

            if (packageName.contains("com.nhn")) {
                return PackageType.GLOBAL;
            } else if (packageName.contains("jp.naver")) {
                return PackageType.LINE;
            }

        }

        return null;
    }


    public static void initServerAddress() {
        lookupServerAddress = null;
        nPushServerAddress = null;
    }


    /**
     * Resolves once: queries services that answer NNIIntent.ACTION_REGISTER and caches the package
     * of the chosen match. When none is found it returns "" without caching, so later calls query
     * again. It needs NNINetworkController to already hold a service context.
     */
    public static String getServicePackageName() {

        if (servicePackageName == null || servicePackageName.length() == 0) {

            Context ctx = NNINetworkController.getInstance().getServiceContext();
            PackageManager pm = ctx.getPackageManager();
            Intent requestIntent = new Intent(NNIIntent.ACTION_REGISTER);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 1, new Intent(), 0);
            requestIntent.putExtra("app", pendingIntent);
            List<ResolveInfo> resolveInfoList = pm.queryIntentServices(requestIntent, 0);

            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                return "";
            }

            // queryIntentServices only confirms that at least one match exists; resolveService
            // then picks the single service whose package is cached.
            ResolveInfo resolveInfo = pm.resolveService(requestIntent, 0);
            servicePackageName = resolveInfo.serviceInfo.packageName;
        }

        return servicePackageName;
    }


    /**
     * Read from the first context passed and cached; later calls ignore their argument.
     */
    public static int getTargetSdkVersion(Context context) {
        if (targetSdkVersion < 0) {
            ApplicationInfo targetApplicationInfo = context.getApplicationInfo();

            Logger.debug("ApplicationInfo targetSdkVersion : " + targetApplicationInfo.targetSdkVersion);
            targetSdkVersion = targetApplicationInfo.targetSdkVersion;
        }

        return targetSdkVersion;
    }


    public static InetSocketAddress getLookupServerHost() {
        Context context = NNINetworkController.getInstance().getServiceContext();

        // Built only while the cache is empty; a null client type returns null without caching, so
        // a later call can still succeed once the type is set.
        if (lookupServerAddress == null) {
            // 패키지 종류와 상관없이 같은 lookup 서버를 사용한다.
            switch (PACKAGE_TYPE) {
                case GLOBAL:
                case LINE:
                default:
                    break;
            }

            ClientType clientType = getClientType(context);
            if (clientType == null) {
                return null;
            }
            // REAL and REAL_DEBUG share one host and port; BETA and ALPHA each have their own.
            switch (clientType) {
                case REAL:
                case REAL_DEBUG:
                    String lookupServerHost = "lookup.push.example";
                    int lookupServerPort = 10201;

                    lookupServerAddress = new InetSocketAddress(lookupServerHost, lookupServerPort);
                    break;
                case BETA:
                    lookupServerHost = "beta.lookup.push.example";
                    lookupServerPort = 10102;

                    lookupServerAddress = new InetSocketAddress(lookupServerHost, lookupServerPort);
                    break;
                case ALPHA:
                    lookupServerHost = "alpha.lookup.push.example";
                    lookupServerPort = 10228;

                    lookupServerAddress = new InetSocketAddress(lookupServerHost, lookupServerPort);
                    break;
            }
        }

        return lookupServerAddress;
    }


    /**
     * Cached once built. It normally uses the primary IP bytes and port from NNIConnectedData;
     * InetAddress.getByAddress accepts 4- or 16-byte arrays, and any other length is logged and
     * leaves the result null.
     */
    public static InetSocketAddress getServerHost() {
        if (nPushServerAddress == null) {

            byte connectIpAddressByte[] = NNIConnectedData.getInstance().getConnectIpAddress();
            int connectPort = NNIConnectedData.getInstance().getConnectPort();

            // The switch to the alternative endpoint happens only when the retry count equals
            // RECONNECT_COUNT exactly, and it also sets the alternative-connect flag on
            // NNIConnectedData.
            if (NNINetworkController.getInstance().mRetryCount.get() == NNINetworkController.RECONNECT_COUNT) {
                // Primary Connect 시도 시 연결 되지 않을 경우 Alternative IP 설정
                connectIpAddressByte = NNIConnectedData.getInstance().getAlternativeConnectIpAddress();
                connectPort = NNIConnectedData.getInstance().getAlternativeConnectPort();
                NNIConnectedData.getInstance().setAlternativeConnect(true);
                Logger.d("Retry Count over, Therefore Alternative IP/Port Setting");

                // An alternative port of 0 returns null without caching, after the alternative
                // flag has already been set.
                if (connectPort == 0) {
                    return null;
                }
            }

            try {
                nPushServerAddress = new InetSocketAddress(InetAddress.getByAddress(connectIpAddressByte), connectPort);
            } catch (UnknownHostException e) {
                Logger.e(e);
            }
        }

        return nPushServerAddress;
    }

    /**
     * Must stay a constant expression so VERSION_NAME above can fold it at compile time.
     */
    public static final int VERSION_CODE = 2;
}
