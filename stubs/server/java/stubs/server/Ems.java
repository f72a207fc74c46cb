package stubs.server;

import java.util.Map;

/**
 * Stand-in for the EMS API family (the /api/... .nhn paths of constants/apis/EMSAPIs on the EMS domain), answering
 * in JSON ({@code {"resultcode":0,"message":...,"resultvalue":...}}, which BaseNDriveResult's Gson names read).
 * The billing stand-in: the account holds no paid points (unpaid).
 */
public final class Ems extends Family {

    public Ems(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/api/pay/getPayUserInfo.nhn", c -> ok("{\"amount\":0,\"quota\":0,\"userid\":\"" + account.userId
                + "\",\"expiredate\":\"\"}"));
    }

    @Override
    protected Answer notSignedIn() {
        return Answer.json("{\"resultcode\":2002,\"message\":\"invalid cookie\"}");
    }

    /** A successful answer with the given JSON as resultvalue. */
    public static Answer ok(String resultValue) {
        return Answer.json("{\"resultcode\":0,\"message\":\"success\",\"resultvalue\":" + resultValue + "}");
    }
}
