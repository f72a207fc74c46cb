package com.naver.android.ndrive.data.bo;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.data.bo.settings.StandInApp;
import com.naver.android.ndrive.data.model.contact.MyContactInfo;
import com.naver.android.ndrive.data.model.contact.SearchContact;
import com.naver.android.ndrive.data.model.contact.SearchContactData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.data.bo.settings.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Contacts of the account: its own card, and the search of its address book that the invite screen sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class ContactBOTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void myCardAndSearchByName() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(StandInApp.Host.class);
        MyContactInfo me = (MyContactInfo) await(l -> ContactBO.requestMyContactInfo(activity, l));
        assertEquals(server.account().displayName, me.getName());
        assertEquals(server.account().userId + "@" + server.account().domainName, me.getEmail());

        Files.write(server.drive().dataDir().resolve("contacts.tsv"),
                "Kim Minsu\tminsu@example.works\nPark Jiwoo\tjiwoo@example.works\nKim Private\tkim@mail.example\tC\n"
                        .getBytes(StandardCharsets.UTF_8));
        HashMap<String, Object> params = new HashMap<>();
        params.put("sortField", "name");
        params.put("sortDirection", "asc");
        params.put("filterSearch", "kim");
        params.put("filterType", "name");
        params.put("pageIndex", 0);
        params.put("pagePerLength", 100);
        List<SearchContactData> found = ((SearchContact) await(l -> ContactBO.requestSearchContact(activity, params, l))).getData();

        assertEquals(2, found.size());
        assertEquals("Kim Minsu", found.get(0).getName());
        assertEquals("minsu", found.get(0).getNaverId());
        assertTrue(found.get(0).isDomainContact());
        assertEquals("Kim Private", found.get(1).getName());
        assertFalse(found.get(1).isDomainContact());
    }
}
