package stubs.server;

/**
 * The answers of the EMS API family (the /api/... .nhn paths of constants/apis/EMSAPIs on the EMS domain), in JSON
 * ({@code {"resultcode":0,"message":...,"resultvalue":...}}, which BaseNDriveResult's Gson names read).
 */
public final class Ems {

    private Ems() {
    }

    /** A successful answer with the given JSON as resultvalue. */
    public static Answer ok(String resultValue) {
        return Answer.json("{\"resultcode\":0,\"message\":\"success\",\"resultvalue\":" + resultValue + "}");
    }
}
