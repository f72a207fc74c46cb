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

    /** A successful answer whose content sits right under {@code <data>} (GetWorksList, GetWorksInfo). */
    public static Answer okInData(Xml content) {
        return data(0, "success", content);
    }

    private static Answer answer(int code, String message, Xml response) {
        Xml content = new Xml();
        if (response != null) {
            content.open("response").sb.append(response.sb);
            content.close("response");
        }
        return data(code, message, content);
    }

    private static Answer data(int code, String message, Xml content) {
        Xml x = new Xml().open("data").open("result").el("resultcode", code).el("message", message).close("result");
        x.sb.append(content.sb);
        return Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x.close("data"));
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
