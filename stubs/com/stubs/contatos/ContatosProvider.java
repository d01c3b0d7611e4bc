/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) for runs under
 * Robolectric. It keeps contacts and their phone numbers in an in-memory SQLite database and
 * answers the queries the app makes: Contacts.CONTENT_URI, Contacts.CONTENT_LOOKUP_URI/<key>,
 * CommonDataKinds.Phone.CONTENT_URI and PhoneLookup.CONTENT_FILTER_URI/<number>.
 */
package com.stubs.contatos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * Register it in a test with
 * Robolectric.setupContentProvider(ContatosProvider.class, ContactsContract.AUTHORITY) and add
 * rows with adicionarContato(context, id, nome, numeros...) or through the ContentResolver:
 * insert(Contacts.CONTENT_URI, {_id?, display_name, lookup?}) and
 * insert(Phone.CONTENT_URI, {contact_id, data1}). update and delete work on the same URIs
 * (also Contacts.CONTENT_URI/<id> and Contacts.CONTENT_LOOKUP_URI/<key>).
 */
public class ContatosProvider extends ContentProvider {

	private static final int CONTATOS = 1;
	private static final int CONTATO_ID = 2;
	private static final int CONTATO_LOOKUP = 3;
	private static final int TELEFONES = 4;
	private static final int TELEFONE_ID = 5;
	private static final int PHONE_LOOKUP = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTATOS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTATO_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTATO_LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTATO_LOOKUP);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", TELEFONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", TELEFONE_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	/** Phone rows with their contact's columns, as Phone.CONTENT_URI and PhoneLookup give them. */
	private static final String TELEFONES_COM_CONTATO =
			"(SELECT p._id AS _id, p.contact_id AS contact_id, p.data1 AS data1, p.data1 AS number,"
			+ " c.lookup AS lookup, c.display_name AS display_name,"
			+ " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id"
			+ " FROM phones p JOIN contacts c ON c._id = p.contact_id)";

	private SQLiteDatabase db;

	/**
	 * Adds a contact with the given id and name and one phone row per number, through the
	 * ContentResolver. Returns its lookup key.
	 */
	public static String adicionarContato(Context contexto, long id, String nome, String... numeros) {
		ContentValues contato = new ContentValues();
		contato.put(ContactsContract.Contacts._ID, id);
		contato.put(ContactsContract.Contacts.DISPLAY_NAME, nome);
		contexto.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contato);
		for (String numero : numeros) {
			ContentValues telefone = new ContentValues();
			telefone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
			telefone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, numero);
			contexto.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, telefone);
		}
		return chave(id);
	}

	/** The lookup key given to a contact inserted without one. */
	public static String chave(long id) {
		return "lk" + id;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT UNIQUE,"
				+ " display_name TEXT, has_phone_number INTEGER NOT NULL DEFAULT 0, photo_id INTEGER)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER NOT NULL,"
				+ " data1 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
		case CONTATOS:
			qb.setTables("contacts");
			break;
		case CONTATO_ID:
			qb.setTables("contacts");
			qb.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case CONTATO_LOOKUP:
			qb.setTables("contacts");
			qb.appendWhere("lookup = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case TELEFONES:
			qb.setTables(TELEFONES_COM_CONTATO);
			break;
		case TELEFONE_ID:
			qb.setTables(TELEFONES_COM_CONTATO);
			qb.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case PHONE_LOOKUP:
			// One row per matching phone, with the contact's id as _id, as PhoneLookup gives it.
			qb.setTables("(SELECT contact_id AS _id, number, lookup, display_name, has_phone_number,"
					+ " photo_id FROM " + TELEFONES_COM_CONTATO + " WHERE _id IN ("
					+ telefonesIguais(uri.getLastPathSegment()) + "))");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** Ids of the phone rows whose number matches the given one the way the phone compares them. */
	private String telefonesIguais(String numero) {
		StringBuilder ids = new StringBuilder("-1");
		Cursor c = db.rawQuery("SELECT _id, data1 FROM phones", null);
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(numero, c.getString(1))) {
				ids.append(',').append(c.getLong(0));
			}
		}
		c.close();
		return ids.toString();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case CONTATOS:
			if (values.containsKey(ContactsContract.Contacts._ID)) {
				id = values.getAsLong(ContactsContract.Contacts._ID);
			} else {
				Cursor c = db.rawQuery("SELECT IFNULL(MAX(_id), 0) + 1 FROM contacts", null);
				c.moveToFirst();
				id = c.getLong(0);
				c.close();
			}
			ContentValues contato = new ContentValues();
			contato.put("_id", id);
			contato.put("display_name", values.getAsString(ContactsContract.Contacts.DISPLAY_NAME));
			contato.put("lookup", values.containsKey(ContactsContract.Contacts.LOOKUP_KEY)
					? values.getAsString(ContactsContract.Contacts.LOOKUP_KEY) : chave(id));
			db.insertOrThrow("contacts", null, contato);
			break;
		case TELEFONES:
			id = db.insertOrThrow("phones", null, values);
			marcarTelefones();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n;
		switch (MATCHER.match(uri)) {
		case CONTATOS:
		case CONTATO_ID:
		case CONTATO_LOOKUP:
			n = db.update("contacts", values, onde(uri, selection), selectionArgs);
			break;
		case TELEFONES:
		case TELEFONE_ID:
			n = db.update("phones", values, onde(uri, selection), selectionArgs);
			marcarTelefones();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n;
		switch (MATCHER.match(uri)) {
		case CONTATOS:
		case CONTATO_ID:
		case CONTATO_LOOKUP:
			n = db.delete("contacts", onde(uri, selection), selectionArgs);
			db.execSQL("DELETE FROM phones WHERE contact_id NOT IN (SELECT _id FROM contacts)");
			break;
		case TELEFONES:
		case TELEFONE_ID:
			n = db.delete("phones", onde(uri, selection), selectionArgs);
			marcarTelefones();
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	/** The caller's selection narrowed to the row named by the URI, if it names one. */
	private static String onde(Uri uri, String selection) {
		String linha;
		switch (MATCHER.match(uri)) {
		case CONTATO_ID:
		case TELEFONE_ID:
			linha = "_id = " + ContentUris.parseId(uri);
			break;
		case CONTATO_LOOKUP:
			linha = "lookup = " + android.database.DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			break;
		default:
			return selection;
		}
		return selection == null ? linha : linha + " AND (" + selection + ")";
	}

	/** Keeps has_phone_number in step with the phone rows. */
	private void marcarTelefones() {
		db.execSQL("UPDATE contacts SET has_phone_number ="
				+ " EXISTS (SELECT 1 FROM phones WHERE phones.contact_id = contacts._id)");
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTATOS:
			return ContactsContract.Contacts.CONTENT_TYPE;
		case CONTATO_ID:
		case CONTATO_LOOKUP:
			return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		case TELEFONES:
		case PHONE_LOOKUP:
			return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
		case TELEFONE_ID:
			return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
		default:
			return null;
		}
	}
}
