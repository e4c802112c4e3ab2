/*
 * Stores contacts in the SQLite table contacts_table inside a database file at a caller-given
 * path, and reads them back as ContactsBean objects. The constructor opens or creates that file
 * and then runs the nested DBOpenHelper's CREATE TABLE on it. Multi-valued fields (phone numbers,
 * addresses, companies, emails, IMs) are each kept as JSON text shaped
 * {"values":[{"type":...,"num":...}]}. savedAsSQL writes that text and getAllContacts parses it.
 * After cleanUp, getAllContacts returns null and insertContacts/updateContacts return -1.
 */
package com.evvevex.homedisk.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evvevex.homedisk.beans.ContactsAddressBean;
import com.evvevex.homedisk.beans.ContactsBean;
import com.evvevex.homedisk.beans.ContactsCompanyBean;
import com.evvevex.homedisk.beans.ContactsEmailBean;
import com.evvevex.homedisk.beans.ContactsIMBean;
import com.evvevex.homedisk.beans.ContactsPhonenumBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsDBHelper {

	/**
	 * Used only to run the table's CREATE statement on db; this class never opens the helper's own
	 * database named by DB_NAME.
	 */
	private DBOpenHelper dbOpenHelper;
	// 数据库名称
	public static final String DB_NAME = "constacts.db";

	// 表名称
	public static final String Contacts_TABLE_NAME = "contacts_table";

	// 数据库版本号
	public static final int DB_VERSION = 1;
	/**
	 * The single open connection: it is set by estableDB and is null after cleanUp.
	 * getAllContacts, insertContacts and updateContacts check it before use.
	 */
	private SQLiteDatabase db;

	public ContactsDBHelper(Context context, String path) {
		this.dbOpenHelper = new DBOpenHelper(context);
		estableDB(path);
		// Calling onCreate directly creates the table in the file at path. Because the statement
		// uses CREATE TABLE IF NOT EXISTS, building a helper on an existing file leaves its table
		// and rows untouched.
		dbOpenHelper.onCreate(db);
	}

	/**
	 * 执行资源释放操作，退出程序前必须调用。
	 */
	public void cleanUp() {
		// A second call finds db null and does nothing.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 方法说明： 建立数据库。
	 * 
	 * @param path
	 *            数据库路径：包括数据库名称。
	 */
	private void estableDB(String path) {
		// Only the first call opens the file; openOrCreateDatabase creates it if it does not
		// exist.
		if (db == null) {
			Log.d("zzz", "path   ====   " + path);
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
	}

	/**
	 * 查询所有联系人
	 * 
	 * @return 联系人列表
	 */
	public ArrayList<ContactsBean> getAllContacts() {
		ArrayList<ContactsBean> list = new ArrayList<ContactsBean>();
		ContactsBean cb;
		// With no open database the result is null, not an empty list; with zero rows it is an
		// empty list.
		if (db != null) {

			Cursor c = db.query(Contacts_TABLE_NAME, null, null, null, null, null, null);

			int recCount = c.getCount();
			if (recCount > 0) {

				c.moveToFirst();
				for (int i = 0; i < recCount; i++) {

					cb = new ContactsBean();
					String temp = "";
					temp = c.getString(c.getColumnIndex("_name"));
					cb.setName(temp);
					byte[] big_data = null;

					// The blob is read twice, once to test for null and once to keep it; a null
					// _big_pic leaves the picture setter uncalled.
					if (c.getBlob(c.getColumnIndex("_big_pic")) != null) {
						big_data = c.getBlob(c.getColumnIndex("_big_pic"));
						cb.setBig_pic_data(big_data);
					}

					temp = c.getString(c.getColumnIndex("_brith_date"));
					// Null text columns are skipped, so the matching setter is not called for that
					// bean.
					if (temp != null) {
						cb.setBrithdate(temp);
					}

					temp = c.getString(c.getColumnIndex("_music"));
					if (temp != null) {
						cb.setMusic(temp);
					}

					temp = c.getString(c.getColumnIndex("_nickname"));
					if (temp != null) {
						cb.setNickName(temp);
					}

					temp = c.getString(c.getColumnIndex("_note"));
					if (temp != null) {
						cb.setNote(temp);
					}

					temp = c.getString(c.getColumnIndex("_phonenum"));
					if (temp != null) {
						HashSet<ContactsPhonenumBean> set = new HashSet<ContactsPhonenumBean>();
						try {
							// Parses the JSON written by savedAsSQL:
							// {"values":[{"type":"2","num":"123"}]} gives one
							// ContactsPhonenumBean("2","123"). On a JSONException, entries parsed
							// before it stay in the set, and the set is still stored on the bean.
							JSONObject jo = new JSONObject(temp);
							JSONArray ja = jo.getJSONArray("values");
							int len = ja.length();
							for (int ii = 0; ii < len; ii++) {
								JSONObject joo = (JSONObject) ja.get(ii);
								ContactsPhonenumBean cp = new ContactsPhonenumBean(joo.getString("type"), joo.getString("num"));
								// A HashSet keeps only one of the entries that the bean's
								// equals/hashCode treat as equal.
								set.add(cp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("dqq", "ee==== " + e.toString());
						}
						cb.setPhonenums(set);
					}

					temp = c.getString(c.getColumnIndex("_address"));
					if (temp != null) {
						HashSet<ContactsAddressBean> set = new HashSet<ContactsAddressBean>();
						try {
							JSONObject jo = new JSONObject(temp);
							JSONArray ja = jo.getJSONArray("values");
							int len = ja.length();
							for (int ii = 0; ii < len; ii++) {
								JSONObject joo = (JSONObject) ja.get(ii);
								// Here the type is read with getInt, matching getAddressType()
								// written under "type" by savedAsSQL.
								ContactsAddressBean cp = new ContactsAddressBean(joo.getInt("type"), joo.getString("num"));
								set.add(cp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cb.setAddresses(set);
					}

					temp = c.getString(c.getColumnIndex("_company"));
					if (temp != null) {
						HashSet<ContactsCompanyBean> set = new HashSet<ContactsCompanyBean>();
						try {
							JSONObject jo = new JSONObject(temp);
							JSONArray ja = jo.getJSONArray("values");
							int len = ja.length();
							for (int ii = 0; ii < len; ii++) {
								JSONObject joo = (JSONObject) ja.get(ii);
								// For companies, "type" holds the company name and "num" holds the
								// title, as savedAsSQL writes them.
								ContactsCompanyBean cp = new ContactsCompanyBean(joo.getString("type"), joo.getString("num"));
								set.add(cp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cb.setCompanies(set);
					}

					temp = c.getString(c.getColumnIndex("_email"));
					if (temp != null) {
						HashSet<ContactsEmailBean> set = new HashSet<ContactsEmailBean>();
						try {
							JSONObject jo = new JSONObject(temp);
							JSONArray ja = jo.getJSONArray("values");
							int len = ja.length();
							for (int ii = 0; ii < len; ii++) {
								JSONObject joo = (JSONObject) ja.get(ii);
								ContactsEmailBean cp = new ContactsEmailBean(joo.getString("type"), joo.getString("num"));
								set.add(cp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cb.setEmails(set);
					}

					temp = c.getString(c.getColumnIndex("_im"));
					if (temp != null) {
						HashSet<ContactsIMBean> set = new HashSet<ContactsIMBean>();
						try {
							JSONObject jo = new JSONObject(temp);
							JSONArray ja = jo.getJSONArray("values");
							int len = ja.length();
							for (int ii = 0; ii < len; ii++) {
								JSONObject joo = (JSONObject) ja.get(ii);
								ContactsIMBean cp = new ContactsIMBean(joo.getString("type"), joo.getString("num"));
								set.add(cp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						cb.setIms(set);
					}

					list.add(cb);
					c.moveToNext();
				}
			}
			c.close();
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * 插入一条联系人新信息
	 * 
	 * @param name
	 *            联想人名字
	 * @return 成功返回插入联系人的ID，失败返回-1.
	 */
	public long insertContacts(String name, byte[] big_pic, String email, String address, String music, String brithdate, String phoneNum_tel, String phonenum_home, String phonenum_work, String phonenum_other) {
		long insetID = -1;
		if (db != null) {
			// Only name, picture, email, address, music and birth date are set. The phone
			// parameters go unused, and _nickname, _note, _im, _phonenum and _company stay NULL.
			ContentValues cv = new ContentValues();
			cv.put("_name", name);
			if (big_pic != null) {
				cv.put("_big_pic", big_pic);
			}
			// Stored as given. getAllContacts parses _email and _address as {"values":[...]} JSON;
			// any other text makes it log the JSONException and store an empty set.
			cv.put("_email", email);
			cv.put("_address", address);
			cv.put("_music", music);
			cv.put("_brith_date", brithdate);
			// db.insert returns the new row id, or -1 if the insert fails (for example a null
			// name, since _name is NOT NULL).
			insetID = db.insert(Contacts_TABLE_NAME, null, cv);
		}

		return insetID;
	}

	/**
	 * Inserts one row per bean, putting only non-null fields into the ContentValues so missing
	 * ones stay NULL. It calls db.insert directly, so db must be open, and each insert's result is
	 * discarded.
	 */
	public void savedAsSQL(ArrayList<ContactsBean> al) {
		for (Iterator it = al.iterator(); it.hasNext();) {
			ContactsBean cb = (ContactsBean) it.next();
			ContentValues cv = new ContentValues();
			cv.put("_name", cb.getName());

			byte[] big_pic = cb.getBig_pic_data();
			if (big_pic != null) {
				cv.put("_big_pic", big_pic);
			}
			String temp = cb.getMusic();
			if (temp != null) {
				cv.put("_music", temp);
			}

			temp = cb.getBrithdate();
			if (temp != null) {
				cv.put("_brith_date", temp);
			}

			temp = cb.getNote();
			if (temp != null) {
				cv.put("_note", temp);
			}

			temp = cb.getNickName();
			if (temp != null) {
				cv.put("_nickname", temp);
			}

			HashSet<ContactsPhonenumBean> phonenumSet = cb.getPhonenums();
			if (phonenumSet != null) {
				Iterator it2 = phonenumSet.iterator();

				JSONObject phonenum = new JSONObject();
				JSONArray ja = new JSONArray();
				try {
					// The empty array is put into the wrapper before it is filled. JSONObject
					// keeps the same JSONArray reference, so entries added to ja afterwards appear
					// in toString(). For example, two numbers give {"values":[{...},{...}]}.
					phonenum.put("values", ja);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// An empty but non-null set still writes {"values":[]}, which reads back as an
				// empty set rather than an unset field.
				while (it2.hasNext()) {
					ContactsPhonenumBean cp = (ContactsPhonenumBean) it2.next();
					JSONObject joo = new JSONObject();

					try {
						joo.put("type", cp.getPhoneType());
						joo.put("num", cp.getPhoneNum());
						ja.put(joo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cv.put("_phonenum", phonenum.toString());
			}

			HashSet<ContactsAddressBean> addressSet = cb.getAddresses();
			if (addressSet != null) {
				Iterator it2 = addressSet.iterator();

				JSONObject address = new JSONObject();
				JSONArray ja = new JSONArray();
				try {
					address.put("values", ja);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				while (it2.hasNext()) {
					ContactsAddressBean cp = (ContactsAddressBean) it2.next();
					JSONObject joo = new JSONObject();
					try {
						joo.put("type", cp.getAddressType());
						joo.put("num", cp.getAddressValue());
						ja.put(joo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cv.put("_address", address.toString());
			}

			HashSet<ContactsIMBean> imSet = cb.getIms();
			if (imSet != null) {
				Iterator it2 = imSet.iterator();

				JSONObject im = new JSONObject();
				JSONArray ja = new JSONArray();
				try {
					im.put("values", ja);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				while (it2.hasNext()) {
					ContactsIMBean cp = (ContactsIMBean) it2.next();
					JSONObject joo = new JSONObject();
					try {
						joo.put("type", cp.getImType());
						joo.put("num", cp.getImValue());
						ja.put(joo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cv.put("_im", im.toString());
			}

			HashSet<ContactsEmailBean> emailSet = cb.getEmails();
			if (emailSet != null) {
				Iterator it2 = emailSet.iterator();

				JSONObject email = new JSONObject();
				JSONArray ja = new JSONArray();
				try {
					email.put("values", ja);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				while (it2.hasNext()) {
					ContactsEmailBean cp = (ContactsEmailBean) it2.next();
					JSONObject joo = new JSONObject();
					try {
						joo.put("type", cp.getEmailType());
						joo.put("num", cp.getEmailValue());
						ja.put(joo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cv.put("_email", email.toString());
			}

			HashSet<ContactsCompanyBean> companySet = cb.getCompanies();
			if (companySet != null) {
				Iterator it2 = companySet.iterator();

				JSONObject company = new JSONObject();
				JSONArray ja = new JSONArray();
				try {
					company.put("values", ja);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				while (it2.hasNext()) {
					ContactsCompanyBean cp = (ContactsCompanyBean) it2.next();
					JSONObject joo = new JSONObject();
					try {
						// Company name goes under "type" and title under "num", the keys
						// getAllContacts passes to ContactsCompanyBean's two arguments.
						joo.put("type", cp.getCompanyName());
						joo.put("num", cp.getCompanyTitle());
						ja.put(joo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				cv.put("_company", company.toString());
			}

			// Rows get no uniqueness check on _name, so saving the same list twice stores every
			// contact twice.
			db.insert(Contacts_TABLE_NAME, null, cv);
		}
	}

	/**
	 * 方法说明： 更新一条联系人记录。
	 * 
	 * @param name
	 *            联系人名字。
	 * @return 返回值说明: 成功返回更新的行数，数据库未打开返回-1.
	 */
	public long updateContacts(String name, byte[] big_pic, String email, String address, String music, String brithdate, String phoneNum_tel, String phonenum_home, String phonenum_work, String phonenum_other) {
		long updateID = -1;
		if (db != null) {
			ContentValues cv = new ContentValues();
			// Sets the same columns as insertContacts; the phone parameters are not used.
			cv.put("_name", name);
			if (big_pic != null) {
				cv.put("_big_pic", big_pic);
			}
			cv.put("_email", email);
			cv.put("_address", address);
			cv.put("_music", music);
			cv.put("_brith_date", brithdate);
			// Matches rows by _name, so every contact with that name is overwritten. db.update
			// returns the number of rows changed: 0 means no row had that name, while -1 above
			// means db was closed.
			updateID = db.update(Contacts_TABLE_NAME, cv, "_name=?", new String[] { String.valueOf(name) });
		}

		return updateID;
	}

	public void updatePersonMusic(String musicPath) {
	}

	/**
	 * Holds the table schema. This class calls onCreate itself on the path database, so
	 * SQLiteOpenHelper's own create and upgrade flow never runs here.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * _name is NOT NULL, so inserting a null name fails. _id autoincrements and is never set
		 * by this class.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建表
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Contacts_TABLE_NAME + " ("
					+ "_id integer primary key autoincrement, " + "_name text not null," + "_big_pic blob, " + "_email text, " + "_music text, " + "_address text, " + "_brith_date text," + "_nickname text,"
					+ "_note text," + "_im text," + "_phonenum text," + "_company text"
					+ ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table with all its rows and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + Contacts_TABLE_NAME);
			onCreate(db);
		}
	}
}
