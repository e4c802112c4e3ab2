/*
 * Moves contact records between ContactsBean objects and the Android contacts provider. Reading
 * walks the Contacts table and then queries Data rows for each contact to fill a bean. Writing
 * turns a bean into one raw contact plus one Data insert per filled field. Single writes build and
 * apply their own batch, whereas saveAllDataToLocal first deletes every raw contact and then lets
 * addContactOperation append back-referenced inserts to a shared list that it applies in chunks.
 * An update writes a fresh raw contact and only then removes the old one, while photos are patched
 * in place by Data row id.
 */
package com.evvevex.homedisk.managers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.evvevex.homedisk.beans.ContactsAddressBean;
import com.evvevex.homedisk.beans.ContactsBean;
import com.evvevex.homedisk.beans.ContactsCompanyBean;
import com.evvevex.homedisk.beans.ContactsEmailBean;
import com.evvevex.homedisk.beans.ContactsIMBean;
import com.evvevex.homedisk.beans.ContactsPhonenumBean;
import com.evvevex.homedisk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no cache of its own: each call queries or writes the provider afresh, so results reflect
 * the provider at call time.
 */
public class ContactsManager {
    /**
     * Used by methods that fetch their own resolver, by GetLinkManPhoto for the photo query, and
     * by getAllContacts to refill cr when it is null.
     */
    private Context mContext;
    /**
     * Resolver taken once in the constructor and shared by the write methods and getAllContacts;
     * getListContacts, getUpdatedContactsbean and Pad_FirstPhone shadow it with a local resolver
     * from mContext.
     */
    private ContentResolver cr;

    /**
     * The context must be non-null, since the resolver is taken from it at once.
     */
    public ContactsManager(Context context) {
        this.mContext = context;
        cr = context.getContentResolver();
    }

    public boolean clearLocalContacts() {

        return false;
    }

    /**
     * 向通讯录中添加数据
     *
     * @param cb
     * @return
     */
    public boolean addContactInfo(ContactsBean cb) {

        // Writes the bean as a new raw contact in two stages: a direct insert that yields the raw
        // id at once, then one batch holding every field, so each Data insert carries the literal
        // id instead of a back reference. The bean's raw and contact ids are overwritten with the
        // new ones, which updateContactInfo relies on. The IM, address, phone, company and email
        // sets must be non-null, and phone and email types must parse as integers, or the call
        // throws before the batch is applied.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentValues values = new ContentValues();

        // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
        Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
        // ContentUris.parseId reads the trailing number of the returned URI, so a result ending in
        // /raw_contacts/57 gives 57.
        long rawContactId = ContentUris.parseId(rawContactUri);
        // Stored before the batch runs, so the bean already points at the new row even if
        // applyBatch later returns false.
        cb.setContacts_raw_id(String.valueOf(rawContactId));

        // The provider links the new raw contact to an aggregate contact; its CONTACT_ID is read
        // back because the ringtone update at the end targets the Contacts table by that id.
        Cursor cur = cr.query(RawContacts.CONTENT_URI, new String[]{
                RawContacts.CONTACT_ID}, "_id=?", new String[]{String
                .valueOf(rawContactId)}, null);


        // If no row comes back, contacts_id keeps whatever value the bean had before.
        if (cur.moveToFirst()) {
            String contactId = cur.getString(0);
            cb.setContacts_id(contactId);
        }
        cur.close();

        // Same table as ContactsContract.Data.CONTENT_URI, spelled out by authority; both forms
        // are used interchangeably below.
        Uri uri = Uri.parse("content://com.android.contacts/data");

        // 向data表插入姓名数据
        ContentProviderOperation op2 = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withYieldAllowed(true)
                .withValue(StructuredName.RAW_CONTACT_ID, rawContactId)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, cb.getName()).build();
        // The whole display name goes into GIVEN_NAME; no family name is split off on this path.
        operations.add(op2);

        // 向data表插入生日数据
        String birthDate = cb.getBrithdate();
        // Birthday, note and nickname are each optional: a null or empty string adds no operation,
        // so the batch holds only filled fields.
        if (birthDate != null && !birthDate.equals("")) {
            // START_DATE gets the bean's string as is, with no date parsing or format check.
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.START_DATE, birthDate)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build();
            operations.add(op);
        }

        // 向data表插入note数据
        String note = cb.getNote();
        if (note != null && !note.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri).withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                    .withValue(Note.NOTE, note).build();
            operations.add(op);
        }

        // 向data表插入nickname数据
        String nickName = cb.getNickName();
        if (nickName != null && !nickName.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri).withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                    .withValue(Nickname.NAME, nickName).build();
            operations.add(op);
        }

        // 向data表插入IM数据
        HashSet<ContactsIMBean> ims = cb.getIms();
        // One Data row per set element; an empty set adds nothing, and PROTOCOL takes the bean's
        // type value unconverted.
        Iterator<ContactsIMBean> iterator3 = ims.iterator();
        while (iterator3.hasNext()) {
            ContactsIMBean im = iterator3.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                    .withValue(Im.PROTOCOL, im.getImType())
                    .withValue(Im.DATA, im.getImValue()).build();
            operations.add(op);
        }

        // 向data表插入address数据
        HashSet<ContactsAddressBean> address = cb.getAddresses();
        // Only TYPE and FORMATTED_ADDRESS are written, so the provider holds the address as
        // formatted text without street, city or other structured columns.
        Iterator<ContactsAddressBean> iterator4 = address.iterator();
        while (iterator4.hasNext()) {
            ContactsAddressBean ca = iterator4.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE,
                            ca.getAddressType())
                    .withValue(StructuredPostal.FORMATTED_ADDRESS,
                            ca.getAddressValue()).build();
            operations.add(op);
        }

        // 向data表插入电话数据
        HashSet<ContactsPhonenumBean> phones = cb.getPhonenums();
        // The phone type is parsed with Integer.parseInt, so a null or non-numeric type throws
        // NumberFormatException and the method exits before applyBatch; a type of "2" becomes the
        // int 2.
        Iterator<ContactsPhonenumBean> iterator = phones.iterator();
        while (iterator.hasNext()) {
            ContactsPhonenumBean cp = iterator.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri).withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, cp.getPhoneNum())
                    .withValue(Phone.TYPE, Integer.parseInt(cp.getPhoneType()))
                    .build();
            operations.add(op);
        }

        // 向data表插入Company数据
        HashSet<ContactsCompanyBean> company = cb.getCompanies();
        // Each company bean becomes one Organization row pairing COMPANY with TITLE.
        Iterator<ContactsCompanyBean> iterator5 = company.iterator();
        while (iterator5.hasNext()) {
            ContactsCompanyBean ca = iterator5.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE,
                            Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, ca.getCompanyName())
                    .withValue(Organization.TITLE, ca.getCompanyTitle()).build();
            operations.add(op);
        }

        // 向data表插入电子邮件
        HashSet<ContactsEmailBean> emails = cb.getEmails();
        // Same parse rule as phones: the email type string must be numeric or the whole write
        // stops here.
        Iterator<ContactsEmailBean> iterator2 = emails.iterator();
        while (iterator2.hasNext()) {
            ContactsEmailBean ce = iterator2.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri).withYieldAllowed(true)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA, ce.getEmailValue())
                    .withValue(Email.TYPE, Integer.parseInt(ce.getEmailType()))
                    .build();
            operations.add(op);
        }

        // 向data表插入大头像照片的数据
        byte[] data = cb.getBig_pic_data();
        // The photo row is marked IS_SUPER_PRIMARY so it becomes the contact's default photo; a
        // null array adds no operation and only logs.
        if (data != null) {
            Log.d("dqq", "pic data is in");
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactId).withYieldAllowed(true)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                            data)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .build();
            operations.add(op);
        } else {
            Log.d("dqq", "###############");
        }

        // 更新联系人的铃声
        String music = cb.getMusic();
        // The ringtone is a Contacts-level column, so this is an update on the aggregate row
        // matched by the contact id read above, not a Data insert; it sits last in the batch,
        // after every insert.
        if (music != null && !music.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newUpdate(ContactsContract.Contacts.CONTENT_URI)
                    .withSelection(ContactsContract.Contacts._ID + " =?",
                            new String[]{cb.getContacts_id()}).withYieldAllowed(true)
                    .withValue(ContactsContract.Contacts.CUSTOM_RINGTONE, music)
                    .build();
            operations.add(op);
        }

        // applyBatch runs the operations in list order; a RemoteException or
        // OperationApplicationException becomes false, while any other runtime exception from the
        // provider still propagates to the caller.
        boolean result;
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, operations);
            result = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    private boolean addUpdateOperation() {

        return false;
    }

    /**
     * 添加一个联系人的通讯信息
     *
     * @param cb         添加的联系人的bean
     * @param operations 联系人信息所对应的values集合
     * @return 是否添加联系人成功
     */
    public boolean addContactOperation(ContactsBean cb,
                                       ArrayList<ContentProviderOperation> operations) {

        // Index the raw-contact insert will occupy in the list; every later insert for this bean
        // resolves RAW_CONTACT_ID through withValueBackReference to the id that insert yields when
        // the batch runs. With 40 operations already queued, backRef is 40 and all of this bean's
        // Data rows point at result 40. The index stays valid only while the list is not cleared
        // between this insert and its dependents.
        int backRef = operations.size();
        // Null account name and type create a raw contact that belongs to no account.
        operations.add(ContentProviderOperation
                .newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null).build());

        // Same table as Data.CONTENT_URI, written out by authority.
        Uri uri = Uri.parse("content://com.android.contacts/data");

        // 向data表插入姓名数据
        String name = cb.getName();
        // Index of the last space in the trimmed name: for "Ann Lee" it is 3, so lastName is "
        // Lee" with its leading space and firstName is "Ann". Both branches insert the full name
        // as GIVEN_NAME, so the split parts only reach the log. A null name throws here.
        int indexNum = name.trim().lastIndexOf(' ');
        if (indexNum > 0) {
            String lastName = name.substring(indexNum);
            String firstName = name.substring(0, indexNum);
            Log.d("zzz", "firstName  ===  " + firstName);
            Log.d("zzz", "lastName  ===  " + lastName);

            ContentProviderOperation op2 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withYieldAllowed(true)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.GIVEN_NAME, cb.getName()).build();
            operations.add(op2);
        } else {

            ContentProviderOperation op2 = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withYieldAllowed(true)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.GIVEN_NAME, cb.getName()).build();
            operations.add(op2);
        }

        // 向data表插入生日数据
        String birthDate = cb.getBrithdate();
        // Optional strings follow the same rule as addContactInfo: null or empty adds no
        // operation.
        if (birthDate != null && !birthDate.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.START_DATE, birthDate)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build();
            operations.add(op);
        }

        // 向data表插入note数据
        String note = cb.getNote();
        if (note != null && !note.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                    .withValue(Note.NOTE, note).build();
            operations.add(op);
        }

        // 向data表插入nickname数据
        String nickName = cb.getNickName();
        if (nickName != null && !nickName.equals("")) {
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                    .withValue(Nickname.NAME, nickName).build();
            operations.add(op);
        }

        // 向data表插入大头像照片的数据
        byte[] data = cb.getBig_pic_data();
        // Unlike its neighbours this insert sets no yield point; IS_SUPER_PRIMARY makes it the
        // contact's default photo.
        if (data != null) {
            Log.d("dqq", "pic data is in");
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRef)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, data).build();
            operations.add(op);
        } else {
            Log.d("dqq", "###############");
        }

        // 向data表插入IM数据
        HashSet<ContactsIMBean> ims = cb.getIms();
        // Same per-element expansion as addContactInfo, with back references in place of a known
        // id; the sets must be non-null here too.
        Iterator<ContactsIMBean> iterator3 = ims.iterator();
        while (iterator3.hasNext()) {
            ContactsIMBean im = iterator3.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                    .withValue(Im.PROTOCOL, im.getImType())
                    .withValue(Im.DATA, im.getImValue()).build();
            operations.add(op);
        }

        // 向data表插入address数据
        HashSet<ContactsAddressBean> address = cb.getAddresses();
        Iterator<ContactsAddressBean> iterator4 = address.iterator();
        while (iterator4.hasNext()) {
            ContactsAddressBean ca = iterator4.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE,
                            ca.getAddressType())
                    .withValue(StructuredPostal.FORMATTED_ADDRESS,
                            ca.getAddressValue()).build();
            operations.add(op);
        }

        // 向data表插入电话数据
        HashSet<ContactsPhonenumBean> phones = cb.getPhonenums();
        // Phone type must parse as an int, or NumberFormatException leaves the list holding this
        // bean's earlier operations.
        Iterator<ContactsPhonenumBean> iterator = phones.iterator();
        while (iterator.hasNext()) {
            ContactsPhonenumBean cp = iterator.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, cp.getPhoneNum())
                    .withValue(Phone.TYPE, Integer.parseInt(cp.getPhoneType())).build();
            operations.add(op);
        }

        // 向data表插入Company数据
        HashSet<ContactsCompanyBean> company = cb.getCompanies();
        Iterator<ContactsCompanyBean> iterator5 = company.iterator();
        while (iterator5.hasNext()) {
            ContactsCompanyBean ca = iterator5.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, ca.getCompanyName())
                    .withValue(Organization.TITLE, ca.getCompanyTitle())
                    .build();
            operations.add(op);
        }

        // 向data表插入电子邮件
        HashSet<ContactsEmailBean> emails = cb.getEmails();
        // Email type is parsed like the phone type, with the same failure on a non-numeric value.
        Iterator<ContactsEmailBean> iterator2 = emails.iterator();
        while (iterator2.hasNext()) {
            ContactsEmailBean ce = iterator2.next();
            ContentProviderOperation op = ContentProviderOperation
                    .newInsert(uri)
                    .withYieldAllowed(true)
                    .withValueBackReference(Data.RAW_CONTACT_ID, backRef)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA, ce.getEmailValue())
                    .withValue(Email.TYPE, Integer.parseInt(ce.getEmailType())).build();
            operations.add(op);
        }

        // Always returns true: nothing is applied here, so failures surface only when the caller
        // runs applyBatch on the list.
        return true;
    }

    /**
     * 得到所有联系人的信息
     *
     * @return
     */

    public ArrayList<ContactsBean> getAllContacts() {

        // Builds one filled bean per aggregate contact that has a display name, running a
        // raw-contact lookup and then one query per field kind for each contact, so cost grows
        // with the contact count times those queries.
        ArrayList<ContactsBean> beans = new ArrayList<ContactsBean>();

        if (cr == null) {
            cr = mContext.getContentResolver();
        }

        // 查询contacts表中所有的联系人
        Cursor cur = cr.query(Contacts.CONTENT_URI, null, null,
                null, "display_name COLLATE LOCALIZED ASC");

        // 建立索引
        if (cur != null && cur.moveToFirst()) {

            // Rows come sorted by display name with localized collation, so the returned list
            // keeps that order. Column indexes are resolved once and reused for every row.
            int idColumn = cur.getColumnIndex(Contacts._ID);
            int displayNameColumn = cur
                    .getColumnIndex(Contacts.DISPLAY_NAME);

            // A continue inside this do-while jumps to the cur.moveToNext() condition, so skipped
            // contacts still advance the cursor.
            do {

                ContactsBean cb = new ContactsBean();

                // 如果找到联系人
                String contactId = cur.getString(idColumn);
                cb.setContacts_id(contactId);

                // A failed read leaves the name null, which drops the contact from the result
                // altogether, as does a null stored name.
                String disPlayName = null;
                // 得到联系人名字
                try {
                    disPlayName = cur.getString(displayNameColumn);
                } catch (Exception e) {
                }
                if (disPlayName != null) {
                    cb.setName(disPlayName);

                    // Only the first raw contact is used, so for a contact aggregated from several
                    // raw contacts the birthday lookup sees just that one.
                    Cursor cursor2 = cr.query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            RawContacts.CONTACT_ID + "=?",
                            new String[]{String.valueOf(contactId)}, null);

                    String rawContactId;

                    // 补齐一些raw_contact_id需要的一些字段，（因为这些字段在单独查询的时候都需要用到raw_contacts_id进行查询）

                    if (cursor2 != null) {
                        if (cursor2.moveToFirst()) {
                            rawContactId = cursor2.getString(cursor2.getColumnIndex(RawContacts._ID));
                        } else {
                            // A contact with no raw contact row is skipped and never added.
                            continue;
                        }
                        cb.setContacts_raw_id(rawContactId);
                    } else {
                        continue;
                    }

                    // 查询data表里面的生日字段
                    String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID,
                            Event.START_DATE};

                    // The birthday filter is built by concatenation with the raw id inlined
                    // unquoted; only the first matching row is read.
                    String selection = Data.MIMETYPE
                            + "='"
                            + Event.CONTENT_ITEM_TYPE
                            + "' and "
                            + Event.TYPE
                            + "='"
                            + Event.TYPE_BIRTHDAY
                            + "' and "
                            + ContactsContract.Data.RAW_CONTACT_ID
                            + " = " + rawContactId;

                    Cursor cursor3 = cr.query(Data.CONTENT_URI, projection,
                            selection, null, null);

                    // 如果查询出来的结果不为空
                    if (cursor3 != null) {
                        if (cursor3.moveToFirst()) {
                            String birthday = cursor3.getString(cursor3.getColumnIndex(Event.START_DATE));
                            if (birthday != null) {
                                cb.setBrithdate(birthday);
                            }
                        }
                    }
                    cursor3.close();

                    cursor2.close();

                    // 查询联系人的电话号码(注意有可能有多个)
                    int phoneColumn = cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                    // HAS_PHONE_NUMBER comes from the outer contacts cursor; when it is 0 the
                    // phone set stays at the bean default and no photo lookup happens, since the
                    // photo is found through a phone row.
                    int phoneNum = cur.getInt(phoneColumn);

                    if (phoneNum > 0) {
                        HashSet<ContactsPhonenumBean> phonenums = new HashSet<ContactsPhonenumBean>();

                        // 获得联系人的电话号码列表
                        Cursor phones = cr.query(
                                Phone.CONTENT_URI,
                                null,
                                Phone.CONTACT_ID
                                        + " = "
                                        + contactId, null, null);

                        // 设置联系人的大头像照片
                        cb.setBig_pic_data(GetLinkManPhoto(phones));

                        // Calling moveToFirst again starts the loop from row one regardless of
                        // where the photo lookup left the cursor.
                        if (phones != null && phones.moveToFirst()) {
                            do {
                                String phoneNumber = phones.getString(phones
                                        .getColumnIndex(Phone.NUMBER));
                                String phoneType = phones.getString(phones
                                        .getColumnIndex(Phone.TYPE));
                                // The type is kept as the raw string from the TYPE column, which
                                // is the form the write paths later parse with Integer.parseInt.
                                ContactsPhonenumBean cpb = new ContactsPhonenumBean(
                                        phoneType, phoneNumber);
                                phonenums.add(cpb);
                            }
                            while (phones.moveToNext());
                        }

                        cb.setPhonenums(phonenums);

                        phones.close();
                    }

                    // 查询电子邮件
                    HashSet<ContactsEmailBean> cEmails = new HashSet<ContactsEmailBean>();
                    // The filter inlines contactId in the SQL text; a contact with no emails gets
                    // an empty set rather than null.
                    Cursor emails = cr.query(Email.CONTENT_URI,
                            null, Email.CONTACT_ID
                                    + " = " + contactId,
                            null, null);
                    if (emails != null && emails.moveToFirst()) {
                        do {
                            String emailType = emails.getString(emails
                                    .getColumnIndex(Email.TYPE));
                            String emailValue = emails.getString(emails
                                    .getColumnIndex(Email.DATA));
                            ContactsEmailBean ce = new ContactsEmailBean(emailType,
                                    emailValue);
                            cEmails.add(ce);
                        } while (emails.moveToNext());
                    }
                    cb.setEmails(cEmails);
                    emails.close();

                    // 查询IM
                    Cursor IMs = cr.query(Data.CONTENT_URI, new String[]{
                            Data._ID, Im.PROTOCOL, Im.DATA},
                            Data.CONTACT_ID + "=?"
                                    + " AND " + Data.MIMETYPE + "='"
                                    + Im.CONTENT_ITEM_TYPE + "'",
                            new String[]{contactId}, null);
                    // IM, organization, note and nickname queries bind contactId as a ? argument,
                    // while the mime type is inlined as a quoted literal.
                    HashSet<ContactsIMBean> cims = new HashSet<ContactsIMBean>();
                    if (IMs != null && IMs.moveToFirst()) {
                        do {
                            String type = IMs.getString(IMs
                                    .getColumnIndex(Im.PROTOCOL));
                            String date = IMs.getString(IMs
                                    .getColumnIndex(Im.DATA));
                            ContactsIMBean ciB = new ContactsIMBean(type, date);
                            cims.add(ciB);
                        } while (IMs.moveToNext());
                    }

                    cb.setIms(cims);
                    IMs.close();

                    // 查询地址信息
                    Cursor address = cr
                            .query(StructuredPostal.CONTENT_URI,
                                    null, StructuredPostal.CONTACT_ID + " = "
                                            + contactId, null, null);
                    HashSet<ContactsAddressBean> addresses = new HashSet<ContactsAddressBean>();
                    if (address != null && address.moveToFirst()) {
                        do {
                            String type = address.getString(address.getColumnIndex(StructuredPostal.TYPE));
                            String formatAddress = address.getString(address.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                            // Address TYPE is parsed to an int; a row with a null or non-numeric
                            // TYPE throws NumberFormatException and ends the whole listing.
                            ContactsAddressBean cAddressBean = new ContactsAddressBean(Integer.parseInt(type), formatAddress);
                            addresses.add(cAddressBean);
                        } while (address.moveToNext());
                    }

                    cb.setAddresses(addresses);
                    address.close();

                    // 查询Company信息
                    Cursor organizations = cr
                            .query(Data.CONTENT_URI,
                                    new String[]{Data._ID,
                                            Organization.COMPANY,
                                            Organization.TITLE},
                                    Data.CONTACT_ID
                                            + "=?"
                                            + " AND "
                                            + Data.MIMETYPE
                                            + "='"
                                            + Organization.CONTENT_ITEM_TYPE
                                            + "'", new String[]{contactId},
                                    null);
                    HashSet<ContactsCompanyBean> companies = new HashSet<ContactsCompanyBean>();
                    if (organizations != null
                            && organizations.moveToFirst()) {
                        do {
                            String company = organizations
                                    .getString(organizations
                                            .getColumnIndex(Organization.COMPANY));
                            String title = organizations
                                    .getString(organizations
                                            .getColumnIndex(Organization.TITLE));
                            ContactsCompanyBean ccb = new ContactsCompanyBean(
                                    company, title);
                            companies.add(ccb);
                        } while (organizations.moveToNext());
                    }

                    cb.setCompanies(companies);
                    organizations.close();

                    // 查询Note信息
                    Cursor notes = cr
                            .query(Data.CONTENT_URI,
                                    new String[]{Data._ID, Note.NOTE},
                                    Data.CONTACT_ID + "=?"
                                            + " AND " + Data.MIMETYPE + "='"
                                            + Note.CONTENT_ITEM_TYPE + "'",
                                    new String[]{contactId}, null);

                    // Each later note row overwrites the earlier one, so only the last note
                    // survives; nicknames below behave the same way.
                    if (notes != null && notes.moveToFirst()) {
                        do {
                            String noteinfo = notes.getString(notes
                                    .getColumnIndex(Note.NOTE));
                            cb.setNote(noteinfo);
                        }
                        while (notes.moveToNext());
                    }
                    notes.close();

                    // 查询Nickname信息
                    Cursor nicknames = cr
                            .query(Data.CONTENT_URI,
                                    new String[]{Data._ID, Nickname.NAME},
                                    Data.CONTACT_ID + "=?"
                                            + " AND " + Data.MIMETYPE + "='"
                                            + Nickname.CONTENT_ITEM_TYPE + "'",
                                    new String[]{contactId}, null);
                    if (nicknames != null && nicknames.moveToFirst()) {
                        do {
                            String nickname_ = nicknames.getString(nicknames
                                    .getColumnIndex(Nickname.NAME));
                            cb.setNickName(nickname_);
                        } while (nicknames.moveToNext());
                    }
                    nicknames.close();

                    // Reached only for contacts with a name and a raw contact, so the list may
                    // hold fewer beans than the cursor has rows.
                    beans.add(cb);
                }

            } while (cur.moveToNext());

        }
        cur.close();

        // Empty list when the provider has no contacts.
        return beans;
    }

    /**
     * 查询联系人的头像
     *
     * @param phone
     * @return
     */

    private byte[] GetLinkManPhoto(Cursor phone) {

        // Finds the photo through the phone cursor: photo_id is a contact-level column carried by
        // each phone row, and it names the Data row whose PHOTO blob is the picture. A photo_id of
        // 0 or null, which getInt reads as 0, means no photo and returns null. The cursor must be
        // non-null and is left on its first row.
        byte[] photoData = null;

        if (phone.moveToFirst()) {
            int photoid = phone.getInt(phone.getColumnIndex("photo_id"));
            if (photoid > 0) {
                Cursor c = mContext
                        .getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                new String[]{Photo.PHOTO},
                                ContactsContract.Data._ID + "=" + photoid, null,
                                null);
                c.moveToFirst();
                photoData = c.getBlob(0);
                c.close();
            }
        }

        return photoData;
    }

    /**
     * 查询有电话号码的联系人列表
     *
     * @return
     */
    public ArrayList<ContactsBean> getListContacts() {

        // A lighter listing than getAllContacts: only id, name and sort fields are read from
        // Contacts, then one shared phone query fills the numbers.
        ContentResolver cr = mContext.getContentResolver();

        ArrayList<ContactsBean> beans = new ArrayList<ContactsBean>();

        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[]{
                        Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.SORT_KEY_PRIMARY},
                null, null,
                "sort_key COLLATE LOCALIZED asc");

        // 开始初始化其他各项数据

        while (cursor.moveToNext()) {

            String hasNum = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

            // HAS_PHONE_NUMBER is compared as the string "1", so contacts without a number are
            // left out.
            if (hasNum.equals("1")) {

                String name = cursor.getString(cursor
                        .getColumnIndex(Contacts.DISPLAY_NAME));
                // Contacts with a null display name are left out as well.
                if (name != null) {
                    String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));

                    // 名字当成排序关键字进行排序
                    String sort_key = name + " "
                            + StringUtil.cn2Spell(name);

                    // sort_key joins the name, a space and its cn2Spell form, so a name N with
                    // spelling S gives "N S"; nameSpell keeps the spelling alone for lookups.
                    Log.d("dqq", "sort_key  === " + sort_key);

                    // 拼音当成拼音关键字进行查询
                    String nameSpell = StringUtil.cn2Spell(name);

                    cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

                    // The bean gets only id, name, sort key and spelling here; birthday, emails
                    // and other fields stay at the bean defaults.
                    ContactsBean cb = new ContactsBean();

                    cb.setContacts_id(contactId);
                    cb.setName(name);
                    cb.setSortKey(sort_key);
                    cb.setNameSpell(nameSpell);

                    beans.add(cb);
                }
            }
        }
        // Pad_FirstPhone matches by the beans' contact ids, so it runs only after this loop has
        // built every bean.
        cursor.close();

        // 补齐手机pad的电话号码
        Pad_FirstPhone(beans);

        // Order is the provider's sort_key order; the sort_key string built above is stored, not
        // used to re-sort.
        return beans;
    }

    /**
     * 查询出一个完整填好的联系人信息bean，从数据库
     */
    public ContactsBean getUpdatedContactsbean(ContactsBean cb) {

        // Fills the given bean in place from the provider, keyed by its contact id, and returns
        // the same object; if no contact has that id the bean comes back unchanged. The contact
        // must have at least one raw contact, since the first raw-contact row is read without a
        // check.
        ContentResolver cr = mContext.getContentResolver();

        // The id is concatenated into the selection, so it must be a plain numeric string.
        String strId = cb.getContacts_id();

        // 查询contacts表中该联系人的信息
        Cursor cur = cr.query(Contacts.CONTENT_URI, null,
                Contacts._ID + " = " + strId, null,
                "display_name COLLATE LOCALIZED ASC");

        // 建立索引
        if (cur.moveToFirst()) {

            int idColumn = cur.getColumnIndex(Contacts._ID);
            int displayNameColumn = cur
                    .getColumnIndex(Contacts.DISPLAY_NAME);

            // 如果找到联系人
            String contactId = cur.getString(idColumn);
            cb.setContacts_id(contactId);

            // 得到联系人名字
            String disPlayName = cur.getString(displayNameColumn);
            cb.setName(disPlayName);

            Cursor cursor2 = cr.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId)}, null);

            cursor2.moveToFirst();

            String rawContactId = cursor2.getString(cursor2.getColumnIndex(RawContacts._ID));

            cursor2.close();

            // Replaces any raw id the bean carried with the contact's first raw contact.
            cb.setContacts_raw_id(rawContactId);

            // 查询data表里面的生日字段
            String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID,
                    Event.START_DATE};

            String selection = Data.MIMETYPE + "='"
                    + Event.CONTENT_ITEM_TYPE + "' and " + Event.TYPE
                    + "='" + Event.TYPE_BIRTHDAY + "' and "
                    + ContactsContract.Data.RAW_CONTACT_ID + " = "
                    + rawContactId;

            Cursor cursor3 = cr.query(Data.CONTENT_URI, projection,
                    selection, null, null);

            if (cursor3.moveToFirst()) {
                String birthday = cursor3.getString(cursor3
                        .getColumnIndex(Event.START_DATE));
                if (birthday != null) {
                    cb.setBrithdate(birthday);
                }
            }
            cursor3.close();

            // 查询联系人的电话号码(注意有可能有多个)
            int phoneColumn = cur
                    .getColumnIndex(Contacts.HAS_PHONE_NUMBER);
            // The ringtone is set from this row and again from a separate query at the end; the
            // later read is what the bean keeps.
            int phoneNum = cur.getInt(phoneColumn);
            // 查询铃声
            String music = cur.getString(cur
                    .getColumnIndex(Contacts.CUSTOM_RINGTONE));
            cb.setMusic(music);

            // Same phone and photo path as getAllContacts; with no phone number, the bean keeps
            // whatever phone set and picture it already held.
            if (phoneNum > 0) {
                HashSet<ContactsPhonenumBean> phonenums = new HashSet<ContactsPhonenumBean>();

                // 获得联系人的电话号码列表
                Cursor phones = cr.query(Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = "
                                + contactId, null, null);

                // 设置联系人的大头像照片
                cb.setBig_pic_data(GetLinkManPhoto(phones));

                if (phones.moveToFirst()) {
                    do {
                        String phoneNumber = phones.getString(phones
                                .getColumnIndex(Phone.NUMBER));
                        String phoneType = phones.getString(phones
                                .getColumnIndex(Phone.TYPE));
                        ContactsPhonenumBean cpb = new ContactsPhonenumBean(
                                phoneType, phoneNumber);
                        phonenums.add(cpb);
                    } while (phones.moveToNext());
                }

                cb.setPhonenums(phonenums);

                phones.close();
            }

            // 查询电子邮件
            HashSet<ContactsEmailBean> cEmails = new HashSet<ContactsEmailBean>();
            Cursor emails = cr.query(Email.CONTENT_URI, null,
                    Email.CONTACT_ID + " = " + contactId, null,
                    null);
            if (emails.moveToFirst()) {
                do {
                    String emailType = emails.getString(emails
                            .getColumnIndex(Email.TYPE));
                    String emailValue = emails.getString(emails
                            .getColumnIndex(Email.DATA));
                    ContactsEmailBean ce = new ContactsEmailBean(emailType,
                            emailValue);
                    cEmails.add(ce);
                } while (emails.moveToNext());
            }
            cb.setEmails(cEmails);
            emails.close();

            // 查询IM
            Cursor IMs = cr.query(Data.CONTENT_URI, new String[]{
                            Data._ID, Im.PROTOCOL, Im.DATA},
                    Data.CONTACT_ID + "=?" + " AND "
                            + Data.MIMETYPE + "='"
                            + Im.CONTENT_ITEM_TYPE + "'",
                    new String[]{contactId}, null);
            HashSet<ContactsIMBean> cims = new HashSet<ContactsIMBean>();
            if (IMs.moveToFirst()) {
                do {
                    String type = IMs.getString(IMs
                            .getColumnIndex(Im.PROTOCOL));
                    String date = IMs.getString(IMs.getColumnIndex(Im.DATA));
                    ContactsIMBean ciB = new ContactsIMBean(type, date);
                    cims.add(ciB);
                } while (IMs.moveToNext());
            }
            cb.setIms(cims);
            IMs.close();

            // 查询地址信息
            Cursor address = cr.query(
                    StructuredPostal.CONTENT_URI, null,
                    StructuredPostal.CONTACT_ID + " = " + contactId, null,
                    null);
            HashSet<ContactsAddressBean> addresses = new HashSet<ContactsAddressBean>();
            // Address TYPE must parse as an int, or NumberFormatException aborts the refresh
            // partway with the bean half updated.
            if (address.moveToFirst()) {
                do {
                    String type = address.getString(address
                            .getColumnIndex(StructuredPostal.TYPE));
                    String formatAddress = address.getString(address
                            .getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                    ContactsAddressBean cAddressBean = new ContactsAddressBean(
                            Integer.parseInt(type), formatAddress);
                    addresses.add(cAddressBean);
                } while (address.moveToNext());
            }
            cb.setAddresses(addresses);
            address.close();

            // 查询Company信息
            Cursor organizations = cr.query(Data.CONTENT_URI,
                    new String[]{Data._ID, Organization.COMPANY,
                            Organization.TITLE}, Data.CONTACT_ID
                            + "=?" + " AND "
                            + Data.MIMETYPE + "='"
                            + Organization.CONTENT_ITEM_TYPE + "'",
                    new String[]{contactId}, null);
            HashSet<ContactsCompanyBean> companies = new HashSet<ContactsCompanyBean>();
            if (organizations.moveToFirst()) {
                do {
                    String company = organizations.getString(organizations
                            .getColumnIndex(Organization.COMPANY));
                    String title = organizations.getString(organizations
                            .getColumnIndex(Organization.TITLE));
                    ContactsCompanyBean ccb = new ContactsCompanyBean(
                            company, title);
                    companies.add(ccb);
                } while (organizations.moveToNext());
            }
            cb.setCompanies(companies);
            organizations.close();

            // 查询Note信息
            Cursor notes = cr.query(Data.CONTENT_URI,
                    new String[]{Data._ID, Note.NOTE}, Data.CONTACT_ID
                            + "=?" + " AND "
                            + Data.MIMETYPE + "='"
                            + Note.CONTENT_ITEM_TYPE + "'",
                    new String[]{contactId}, null);
            // Later note rows overwrite earlier ones, so the last note wins; nicknames below work
            // the same.
            if (notes.moveToFirst()) {
                do {
                    String noteinfo = notes.getString(notes
                            .getColumnIndex(Note.NOTE));
                    cb.setNote(noteinfo);
                } while (notes.moveToNext());
            }
            notes.close();

            // 查询Nickname信息
            Cursor nicknames = cr.query(Data.CONTENT_URI,
                    new String[]{Data._ID, Nickname.NAME}, Data.CONTACT_ID
                            + "=?" + " AND "
                            + Data.MIMETYPE + "='"
                            + Nickname.CONTENT_ITEM_TYPE + "'",
                    new String[]{contactId}, null);
            if (nicknames.moveToFirst()) {
                do {
                    String nickname_ = nicknames.getString(nicknames
                            .getColumnIndex(Nickname.NAME));
                    cb.setNickName(nickname_);
                } while (nicknames.moveToNext());
            }
            nicknames.close();

            // 查询铃声音乐信息
            Cursor musicCursor = cr.query(Contacts.CONTENT_URI,
                    new String[]{Contacts.CUSTOM_RINGTONE},
                    "_id=?", new String[]{contactId},
                    null);

            // If no row matches, the ringtone set earlier from the contacts row stays.
            if (musicCursor.moveToFirst()) {
                String musicPath = musicCursor.getString(musicCursor
                        .getColumnIndex(Contacts.CUSTOM_RINGTONE));
                cb.setMusic(musicPath);
            }
            musicCursor.close();

        }
        cur.close();

        // The returned bean is the argument itself, so callers holding it see the changes too.
        return cb;
    }

    /**
     * 把系统通讯录中的电话号码补充到对应联系人的电话号码集合中
     *
     * @param list_ShowData
     */
    private void Pad_FirstPhone(List<ContactsBean> list_ShowData) {

        // Runs one query over every phone Data row and, for each row, scans the whole list for
        // beans with that contact id, so work is rows times beans. The mime type literal is the
        // phone item type, and Email.DATA names the same data1 column as Phone.NUMBER, so it reads
        // the number.
        ContentResolver cr = mContext.getContentResolver();

        Cursor phones = cr.query(Data.CONTENT_URI, new String[]{
                        Phone.CONTACT_ID, Phone.NUMBER},
                "mimetype='vnd.android.cursor.item/phone_v2'", null, null);

        while (phones.moveToNext()) {
            // 如果找到联系人
            String contactId = phones.getString(phones
                    .getColumnIndex(Phone.CONTACT_ID));
            String phoneNumber = phones.getString(phones
                    .getColumnIndex(Email.DATA));

            // Each matching bean gets the number with a fixed type string "2", since TYPE is not
            // in the projection; numbers go into whatever set getPhonenums returns, which must be
            // non-null.
            for (ContactsBean showData : list_ShowData) {
                if (showData.getContacts_id().equals(contactId)) {
                    phoneNumber = phones.getString(phones
                            .getColumnIndex(Email.DATA));
                    // A null number is stored as an empty string.
                    if (phoneNumber == null)
                        phoneNumber = "";
                    HashSet<ContactsPhonenumBean> hs = showData.getPhonenums();
                    hs.add(new ContactsPhonenumBean("2", phoneNumber));
                    showData.setPhonenums(hs);
                }
            }
        }

        phones.close();
    }

    /**
     * 把联系人信息批量添加到本地中去
     *
     * @param locaBeans
     * @return
     */
    public boolean saveAllDataToLocal(List<ContactsBean> locaBeans) {
        // Replaces the local address book: every raw contact is deleted first, then the beans are
        // written in chunked batches. The delete happens before any insert, so a failing batch
        // returns false with the old contacts already gone and only earlier chunks written.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Iterator<ContactsBean> iterator = locaBeans.iterator();

        // 先删除原有联系人
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

        // _id!=-1 matches every row, as raw contact ids are positive, so this deletes all raw
        // contacts.
        cr.delete(uri, "_id!=-1", null);

        // The counter and the timings below only feed log lines.
        int i = 1;
        while (iterator.hasNext()) {
            ContactsBean cb = iterator.next();

            addContactOperation(cb, operations);

            // 如果加入的数据目前已经超过了一百条，那么先向本地进行转载该数据，并且清空操作队列
            if (operations.size() > 100) {
                Log.d("dqq", "当前执行的是第 " + i + "个一百次");
                ++i;
                long systime = System.currentTimeMillis();
                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (RemoteException e) {
                    return false;
                } catch (OperationApplicationException e) {
                    return false;
                }
                long nowSystime = System.currentTimeMillis();
                Log.d("dqq", "执行一次批处理需要的时间   ====   " + (nowSystime - systime));
                // Clearing resets indexes, so the next bean takes its backRef from 0 again.
                operations.clear();
            }
        }

        boolean result;

        // 向本地数据库插入联系人数据
        try {
            // Applies the remainder; an empty list, from empty input or a final flush that emptied
            // it, still gives true.
            cr.applyBatch(ContactsContract.AUTHORITY, operations);
            result = true;
        } catch (RemoteException e) {
            e.printStackTrace();
            result = false;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 更新联系人的头像
     *
     * @param cb
     */
    public void updateContactImg(ContactsBean cb) {
        // Sets the photo of the bean's raw contact: it updates the existing photo Data row if
        // there is one, otherwise inserts a new one; with no picture data nothing happens.
        ContentValues values = new ContentValues();

        String rawContactId = cb.getContacts_raw_id();

        byte[] data = cb.getBig_pic_data();

        if (data != null) {
            // 首先查询数据库，看这个联系人是否有图片，
            values.clear();

            // -1 means not found; real row ids are never negative, so photoRow >= 0 marks an
            // existing row.
            int photoRow = -1;

            // == is SQLite's equality operator, the same as =; rawContactId is inlined unquoted,
            // so it must be numeric.
            String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);

            int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);

            // Only the first photo row is updated if the raw contact has several.
            if (cursor.moveToFirst()) {
                photoRow = cursor.getInt(idIdx);
            }

            cursor.close();

            // 有原头像则更新，否则插入新的头像信息

            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // Update and insert share one value set, so an updated row is also re-marked super
            // primary.
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, data);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

            if (photoRow >= 0) {
                cr.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + photoRow, null);
            } else {
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
    }

    /**
     * 更新联系人信息到本地数据库
     *
     * @param cb
     * @return
     */
    public boolean updateContactInfo(ContactsBean cb) {
        // Read before addContactInfo, which overwrites the bean's raw id with the new row's id;
        // reading it afterwards would delete the contact just written.
        String rawContactId = cb.getContacts_raw_id();
        Log.d("zzz", "rawContactId    =====    " + rawContactId);

        // The old raw contact is deleted only once its replacement is in, so a failed insert
        // loses nothing and is reported.
        boolean result = addContactInfo(cb);

        // A null raw id means there was nothing to replace, so the new contact is simply added.
        if (result && rawContactId != null) {

            String where = ContactsContract.RawContacts._ID + " =?";

            String whereparams[] = {rawContactId};

            // After this the bean holds the new raw id set by addContactInfo, so callers holding
            // the old raw id must use the bean's value instead.
            cr.delete(RawContacts.CONTENT_URI, where, whereparams);
        }

        return result;
    }
}
