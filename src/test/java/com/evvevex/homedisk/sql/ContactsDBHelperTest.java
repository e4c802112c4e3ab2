/*
 * Round-trips contacts through a ContactsDBHelper on a database file in a temporary folder.
 * savedAsSQL writes a whole list. insertContacts adds one contact from separate fields, with
 * emails and addresses given as JSON "values" lists. updateContacts changes the contact with the
 * given name. After cleanUp, getAllContacts returns null, so a second helper is opened on the same
 * path to read everything back. The read-back order follows the write order: the two saved
 * contacts, then Bob.
 */
package com.evvevex.homedisk.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evvevex.homedisk.beans.ContactsAddressBean;
import com.evvevex.homedisk.beans.ContactsBean;
import com.evvevex.homedisk.beans.ContactsCompanyBean;
import com.evvevex.homedisk.beans.ContactsEmailBean;
import com.evvevex.homedisk.beans.ContactsIMBean;
import com.evvevex.homedisk.beans.ContactsPhonenumBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsDBHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesContactsToTheFileAndReadsThemBackInsertsAndUpdatesByName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String path = tmp.getRoot() + "/contacts.db";
		// The helper opens this file path, which is why a second helper on the same path sees the
		// same rows.
		ContactsDBHelper db = new ContactsDBHelper(app, path);
		ContactsBean zhang = new ContactsBean();
		zhang.setName("张三");
		zhang.setBig_pic_data(new byte[] { 1, 2, 3 });
		zhang.setBrithdate("1990-05-06");
		zhang.setMusic("content://media/internal/audio/media/7");
		zhang.setNickName("nick");
		zhang.setNote("note");
		// Two phone numbers with different types, so the read-back must keep both the order and
		// the type strings.
		zhang.getPhonenums().add(new ContactsPhonenumBean("2", "13800000000"));
		zhang.getPhonenums().add(new ContactsPhonenumBean("1", "010-1234"));
		zhang.getEmails().add(new ContactsEmailBean("2", "z@x.example"));
		zhang.getIms().add(new ContactsIMBean("4", "12345"));
		zhang.getAddresses().add(new ContactsAddressBean(1, "北京"));
		zhang.getCompanies().add(new ContactsCompanyBean("Acme", "Boss"));
		ContactsBean ann = new ContactsBean();
		ann.setName("Ann");
		// Ann has only a name, to check that empty lists are stored and read back empty.
		db.savedAsSQL(new ArrayList<ContactsBean>(Arrays.asList(zhang, ann)));

		// The JSON shape is {"values":[{"type":..,"num":..}]}; emails give the type as a string
		// and addresses as a number.
		String email = "{\"values\":[{\"type\":\"1\",\"num\":\"bob@x.example\"}]}";
		// The insert returns 3, one past the two contacts already saved.
		assertEquals(3, db.insertContacts("Bob", null, email, null, "m1", "1980-01-01", "1", null, null, null));
		String address = "{\"values\":[{\"type\":2,\"num\":\"Main St 1\"}]}";
		// The update matches Bob by name and changes one row. It replaces the picture, music and
		// birth date and adds the address.
		assertEquals(1, db.updateContacts("Bob", new byte[] { 7 }, email, address, "m2", "1980-01-02", null, null, null, null));
		db.cleanUp();
		// After cleanUp the helper no longer reads, and getAllContacts gives null.
		assertNull(db.getAllContacts());

		db = new ContactsDBHelper(app, path);
		ArrayList<ContactsBean> back = db.getAllContacts();
		db.cleanUp();
		assertEquals(3, back.size());
		ContactsBean z = back.get(0);
		assertEquals(Arrays.asList("张三", "1990-05-06", zhang.getMusic(), "nick", "note"),
				Arrays.asList(z.getName(), z.getBrithdate(), z.getMusic(), z.getNickName(), z.getNote()));
		assertArrayEquals(zhang.getBig_pic_data(), z.getBig_pic_data());
		// These list comparisons rely on the beans' equals and on the stored order.
		assertEquals(zhang.getPhonenums(), z.getPhonenums());
		assertEquals(zhang.getEmails(), z.getEmails());
		assertEquals(zhang.getIms(), z.getIms());
		assertEquals(zhang.getAddresses(), z.getAddresses());
		assertEquals(zhang.getCompanies(), z.getCompanies());
		assertEquals("Ann", back.get(1).getName());
		// A contact saved without emails reads back an empty list, not null.
		assertEquals(0, back.get(1).getEmails().size());
		ContactsBean bob = back.get(2);
		assertEquals(Arrays.asList("Bob", "m2", "1980-01-02"), Arrays.asList(bob.getName(), bob.getMusic(), bob.getBrithdate()));
		assertArrayEquals(new byte[] { 7 }, bob.getBig_pic_data());
		// Copied into an ArrayList so List.equals compares it element by element with the expected
		// list.
		assertEquals(Arrays.asList(new ContactsEmailBean("1", "bob@x.example")), new ArrayList<ContactsEmailBean>(bob.getEmails()));
		assertEquals(Arrays.asList(new ContactsAddressBean(2, "Main St 1")), new ArrayList<ContactsAddressBean>(bob.getAddresses()));
	}
}
