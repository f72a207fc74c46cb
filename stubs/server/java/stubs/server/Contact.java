package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the contact API family (the api.contact host, constants/apis/ContactApis; JSON): the account's own
 * card, and a search of its address book. The address book is the account itself (a member of its works domain)
 * and the lines of dataDir/contacts.tsv: "name TAB email [TAB type]", type U (a member of the domain, the default)
 * or C (a personal contact, outside the domain).
 */
public final class Contact extends Family {

    public Contact(Account account, Drive drive) {
        super(account, drive);
    }

    @Override
    protected void register(Map<String, Handler> routes) {
        routes.put("/mobile/contact.nhn", c -> !"myContactInfo".equals(c.param("m")) ? Answer.status(404)
                : success(new Json().put("name", new Json().put("content", account.displayName))
                        .put("emails", List.of(new Json().put("content", email())))));
        routes.put("/mobile/searchContact.nhn", this::search);
    }

    /** Not signed in: HTTP 401. */
    @Override
    protected Answer notSignedIn() {
        return Answer.status(401);
    }

    /** filterSearch in the name (filterType name) or e-mail, sorted by sortField, page pageIndex of pagePerLength. */
    private Answer search(Call c) throws IOException {
        String filter = c.param("filterSearch", "").toLowerCase();
        boolean byEmail = "email".equals(c.param("filterType"));
        List<String[]> found = new ArrayList<>();
        for (String[] card : addressBook()) {
            if ((byEmail ? card[1] : card[0]).toLowerCase().contains(filter)) {
                found.add(card);
            }
        }
        Comparator<String[]> order = Comparator.comparing(card -> ("email".equals(c.param("sortField")) ? card[1] : card[0]).toLowerCase());
        found.sort("desc".equalsIgnoreCase(c.param("sortDirection")) ? order.reversed() : order);
        int size = Math.max(1, c.intParam("pagePerLength", 100));
        int from = Math.min(found.size(), Math.max(0, c.intParam("pageIndex", 0)) * size);
        List<Json> data = new ArrayList<>();
        for (String[] card : found.subList(from, Math.min(found.size(), from + size))) {
            data.add(new Json().put("naverId", card[3]).put("name", card[0]).put("email", card[1]).put("contactType", card[2])
                    .put("domainId", card[2].equals("U") ? Call.toLong(account.domainId) : 0));
        }
        return success(data);
    }

    /** Each card: name, e-mail, type, id (the e-mail's local part for a domain member). */
    private List<String[]> addressBook() throws IOException {
        List<String[]> cards = new ArrayList<>();
        cards.add(new String[] {account.displayName, email(), "U", account.userId});
        Path file = drive.dataDir().resolve("contacts.tsv");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (f.length >= 2 && !f[1].isBlank()) {
                    String type = f.length > 2 && f[2].trim().equals("C") ? "C" : "U";
                    String id = type.equals("U") ? f[1].trim().split("@")[0] : "";
                    cards.add(new String[] {f[0].trim(), f[1].trim(), type, id});
                }
            }
        }
        return cards;
    }

    private String email() {
        return account.userId + "@" + account.domainName;
    }

    /** The contact API's answer: {"message":"success","data":...}. */
    private static Answer success(Object data) {
        return Answer.json(new Json().put("message", "success").put("data", data).toString());
    }
}
