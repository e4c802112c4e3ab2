/*
 * Tests ContactsManager against a contacts provider registered with Robolectric under
 * ContactsContract.AUTHORITY. The first test adds a contact and then saves a list of 42 in one
 * call. It reads them back both in full and as the phone list, then updates a photo and some
 * fields. The second test uses RefusingProvider, whose applyBatch throws on demand, to show that a
 * failed update returns false and leaves the stored contact unchanged. find looks a contact up by
 * name. reread loads one again by id through getUpdatedContactsbean.
 */
package com.evvevex.homedisk.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.provider.ContactsContract;

import com.evvevex.homedisk.beans.ContactsAddressBean;
import com.evvevex.homedisk.beans.ContactsBean;
import com.evvevex.homedisk.beans.ContactsCompanyBean;
import com.evvevex.homedisk.beans.ContactsEmailBean;
import com.evvevex.homedisk.beans.ContactsIMBean;
import com.evvevex.homedisk.beans.ContactsPhonenumBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {

	@Test
	public void savesListsAndUpdatesTheAddressBook() {
		// The provider has to be registered before ContactsManager touches the address book.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		ContactsManager cm = new ContactsManager(RuntimeEnvironment.getApplication());
		assertTrue(cm.addContactInfo(contact("Old", "1")));

		// 42 contacts make over 100 operations, so the list is applied in two batches
		ContactsBean zhang = contact("张三", "13800000000");
		zhang.setBrithdate("1990-05-06");
		zhang.setNote("note");
		zhang.setNickName("nick");
		zhang.setBig_pic_data(new byte[] { 1, 2, 3 });
		zhang.getPhonenums().add(new ContactsPhonenumBean("1", "010-1234"));
		zhang.getEmails().add(new ContactsEmailBean("2", "z@x.example"));
		zhang.getIms().add(new ContactsIMBean("4", "12345"));
		zhang.getAddresses().add(new ContactsAddressBean(1, "北京"));
		zhang.getCompanies().add(new ContactsCompanyBean("Acme", "Boss"));
		ContactsBean ann = new ContactsBean();
		ann.setName("Ann Lee");
		ann.getEmails().add(new ContactsEmailBean("1", "ann@x.example"));
		List<ContactsBean> beans = new ArrayList<ContactsBean>(Arrays.asList(zhang, ann));
		// Adds 吕0 to 吕39 with phones 5550 to 55539, for 42 contacts in all.
		for (int i = 0; i < 40; i++) {
			beans.add(contact("吕" + i, "555" + i));
		}
		assertTrue(cm.saveAllDataToLocal(beans));

		List<ContactsBean> all = cm.getAllContacts();
		// The count equals the saved list's size, so the Old contact added first is no longer
		// there after saveAllDataToLocal.
		assertEquals(42, all.size());
		ContactsBean z = find(all, "张三");
		assertEquals(Arrays.asList("1990-05-06", "note", "nick"), Arrays.asList(z.getBrithdate(), z.getNote(), z.getNickName()));
		assertArrayEquals(zhang.getBig_pic_data(), z.getBig_pic_data());
		assertEquals(zhang.getPhonenums(), z.getPhonenums());
		assertEquals(zhang.getEmails(), z.getEmails());
		assertEquals(zhang.getIms(), z.getIms());
		assertEquals(zhang.getAddresses(), z.getAddresses());
		assertEquals(zhang.getCompanies(), z.getCompanies());
		assertEquals(ann.getEmails(), find(all, "Ann Lee").getEmails());
		// contact("", "55539") only builds the expected phone list.
		assertEquals(contact("", "55539").getPhonenums(), find(all, "吕39").getPhonenums());

		// only contacts with a phone, each phone as a mobile number
		List<ContactsBean> list = cm.getListContacts();
		// 41 is the 42 saved contacts less Ann, who has only an e-mail.
		assertEquals(41, list.size());
		ContactsBean listed = find(list, "张三");
		// The sort key is the name followed by its spelling in lower-case pinyin, and nameSpell
		// holds the spelling alone, such as lv7 for 吕7.
		assertEquals("张三 zhangsan", ReflectionHelpers.getField(listed, "sortKey"));
		assertEquals("lv7", ReflectionHelpers.getField(find(list, "吕7"), "nameSpell"));
		// 010-1234 was saved with type "1" yet comes back with type "2".
		assertEquals(new HashSet<ContactsPhonenumBean>(Arrays.asList(new ContactsPhonenumBean("2", "13800000000"),
				new ContactsPhonenumBean("2", "010-1234"))), listed.getPhonenums());

		// A bean from the phone list is filled back to the full record, with the same raw id and
		// the fields the list leaves out.
		ContactsBean full = cm.getUpdatedContactsbean(listed);
		assertEquals(z.getContacts_raw_id(), full.getContacts_raw_id());
		assertEquals("note", full.getNote());
		assertEquals(zhang.getCompanies(), full.getCompanies());

		full.setBig_pic_data(new byte[] { 9 });
		cm.updateContactImg(full);
		assertArrayEquals(new byte[] { 9 }, reread(cm, full).getBig_pic_data());

		full.setNote("new note");
		full.setMusic("content://media/internal/audio/media/7");
		assertTrue(cm.updateContactInfo(full));
		// The update changes the contact in place, so the count stays at 42.
		assertEquals(42, cm.getAllContacts().size());
		ContactsBean updated = reread(cm, full);
		assertEquals(Arrays.asList("张三", "new note", full.getMusic()), Arrays.asList(updated.getName(), updated.getNote(), updated.getMusic()));
		// Fields the update did not touch, such as the e-mails, are kept.
		assertEquals(zhang.getEmails(), updated.getEmails());
	}

	@Test
	public void updateThatCannotBeWrittenKeepsTheContact() {
		RefusingProvider provider = Robolectric.setupContentProvider(RefusingProvider.class, ContactsContract.AUTHORITY);
		ContactsManager cm = new ContactsManager(RuntimeEnvironment.getApplication());
		ContactsBean old = contact("Old", "1");
		old.setNote("kept");
		assertTrue(cm.addContactInfo(old));
		ContactsBean full = cm.getUpdatedContactsbean(find(cm.getAllContacts(), "Old"));

		// Set only after the add and the read, so only the update's batch is refused.
		provider.refuse = true;
		full.setNote("new note");
		assertFalse(cm.updateContactInfo(full));
		assertEquals("kept", find(cm.getAllContacts(), "Old").getNote());
	}

	/** A contacts provider that refuses batches when told to, as a full or failing store does. */
	public static class RefusingProvider extends ContactsProviderStandIn {
		/**
		 * Checked on each applyBatch call, so the test can switch refusal on at any point.
		 */
		boolean refuse;

		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			if (refuse) {
				throw new OperationApplicationException("refused");
			}
			return super.applyBatch(operations);
		}
	}

	private static ContactsBean contact(String name, String phone) {
		ContactsBean b = new ContactsBean();
		b.setName(name);
		// Phone type "2" is the type the phone list reports for every number.
		b.getPhonenums().add(new ContactsPhonenumBean("2", phone));
		return b;
	}

	private static ContactsBean reread(ContactsManager cm, ContactsBean cb) {
		ContactsBean b = new ContactsBean();
		b.setContacts_id(cb.getContacts_id());
		return cm.getUpdatedContactsbean(b);
	}

	private static ContactsBean find(List<ContactsBean> beans, String name) {
		for (ContactsBean b : beans) {
			if (name.equals(b.getName())) {
				return b;
			}
		}
		// A missing name fails the test with that name as the message.
		throw new AssertionError(name);
	}
}
