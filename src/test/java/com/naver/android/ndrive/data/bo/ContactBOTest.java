package com.naver.android.ndrive.data.bo;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.data.model.contact.MyContactInfo;
import com.naver.android.ndrive.data.model.contact.SearchContact;
import com.naver.android.ndrive.data.model.contact.SearchContactData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import static com.naver.android.ndrive.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Contacts of the account: its own card, and the search of its address book that the invite screen sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.App.class)
public class ContactBOTest {
    @Rule
    public final StandInApp app = new StandInApp();

    @Test
    public void myCardAndSearchByName() throws Exception {
        MyContactInfo me = (MyContactInfo) await(l -> ContactBO.requestMyContactInfo(app.activity, l));
        assertEquals(app.server.account().displayName, me.getName());
        assertEquals(app.server.account().userId + "@" + app.server.account().domainName, me.getEmail());

        Files.write(app.server.drive().dataDir().resolve("contacts.tsv"),
                "Kim Minsu\tminsu@example.works\nPark Jiwoo\tjiwoo@example.works\nKim Private\tkim@mail.example\tC\n"
                        .getBytes(StandardCharsets.UTF_8));
        HashMap<String, Object> params = new HashMap<>();
        params.put("sortField", "name");
        params.put("sortDirection", "asc");
        params.put("filterSearch", "kim");
        params.put("filterType", "name");
        params.put("pageIndex", 0);
        params.put("pagePerLength", 100);
        List<SearchContactData> found = ((SearchContact) await(l -> ContactBO.requestSearchContact(app.activity, params, l))).getData();

        assertEquals(2, found.size());
        assertEquals("Kim Minsu", found.get(0).getName());
        assertEquals("minsu", found.get(0).getNaverId());
        assertTrue(found.get(0).isDomainContact());
        assertEquals("Kim Private", found.get(1).getName());
        assertFalse(found.get(1).isDomainContact());
    }
}
