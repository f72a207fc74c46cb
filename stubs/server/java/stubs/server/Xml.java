package stubs.server;

/**
 * Writes the drive server's XML answers: {@code <data><result><resultcode/><message/></result><response>...</response></data>},
 * the shape that BaseNDriveResult and the Simple XML models beside it read.
 */
public final class Xml {
    private final StringBuilder sb = new StringBuilder();

    /** An element with text; a null value writes nothing. */
    public Xml el(String name, Object value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        return this;
    }

    public Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    public Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    /** A successful answer with the given response content. */
    public static Answer ok(Xml response) {
        return answer(0, "success", response);
    }

    /** A failed answer carrying one of the server's result codes (NDriveApiResultCode), and optional response content. */
    public static Answer error(int code, String message, Xml response) {
        return answer(code, message, response);
    }

    public static Answer error(int code, String message) {
        return answer(code, message, null);
    }

    private static Answer answer(int code, String message, Xml response) {
        Xml x = new Xml().open("data").open("result").el("resultcode", code).el("message", message).close("result");
        if (response != null) {
            x.open("response").sb.append(response.sb);
            x.close("response");
        }
        x.close("data");
        return Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x);
    }

    public static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
