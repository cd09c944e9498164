/*
 * Exposes two SQLite tables through Android's ContentResolver. One static database handle, opened
 * writable in onCreate, is shared by all four data methods. Each method maps its URI to a table
 * with getTableNameByUri, and each write notifies observers. query assembles an SQLiteQueryBuilder
 * from per-URI helpers. For every matched URI these add no where clause, projection map, distinct
 * flag or group-by. getUnionByUri returns false, so every query takes the builder path.
 */
package it.jallario.apollo.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import it.jallario.apollo.db.DBHelper;
import it.jallario.apollo.util.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves the AnagQuestionario and Intervista tables under authority it.jallario.apollo. getType
 * accepts both collection and /# item URIs. Insert, update, delete and query resolve a table name,
 * so they accept only the collection URIs and throw on any other.
 */
public class DBProvider extends ContentProvider {
	public static final String JOIN = "_J_";
	public static final String RPT = "RPT_";
	/**
	 * Match codes returned by sURIMatcher: 100 and 101 for the AnagQuestionario URIs, 110 and 111
	 * for Intervista, each +1 being the single-row /# form.
	 */
	public static final int ITEMS_ANAGQST = 100;
	public static final int ITEM_ID_ANAGQST = 101;
	public static final int ITEMS_ANAGINT = 110;
	public static final int ITEM_ID_ANAGINT = 111;
	
	private static final String PREFIX = "vnd.jallario";	
	/**
	 * MIME types returned by getType; the AnagQuestionario collection type, for instance, is the
	 * cursor-dir base type followed by /vnd.jallario.anagqst.
	 */
	public static final String CONTENT_TYPE_ANAGQST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PREFIX + ".anagqst";
	public static final String CONTENT_ITEM_TYPE_ANAGQST = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PREFIX + ".anagqstelement";
	public static final String CONTENT_TYPE_ANAGINT = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + PREFIX + ".anagint";
	public static final String CONTENT_ITEM_TYPE_ANAGINT = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + PREFIX + ".anagintelement";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	    
	/**
	 * Static, so the handle opened by onCreate is shared across instances and reused by every
	 * call; the data methods rely on onCreate having run.
	 */
	private static SQLiteDatabase db;

	static
	{
	    // The # wildcard matches a numeric path segment, so "Intervista/7" yields ITEM_ID_ANAGINT
	    // while "Intervista" yields ITEMS_ANAGINT.
	    sURIMatcher.addURI(Const._AUTHORITY, "AnagQuestionario", ITEMS_ANAGQST);
	    sURIMatcher.addURI(Const._AUTHORITY, "AnagQuestionario/#", ITEM_ID_ANAGQST);
	    sURIMatcher.addURI(Const._AUTHORITY, "Intervista", ITEMS_ANAGINT);
	    sURIMatcher.addURI(Const._AUTHORITY, "Intervista/#", ITEM_ID_ANAGINT);
	}
	
	@Override
	public String getType(Uri uri) {
	    switch (sURIMatcher.match(uri)) {
	        case ITEM_ID_ANAGQST:
	            return CONTENT_ITEM_TYPE_ANAGQST;
	        case ITEMS_ANAGQST:
	            return CONTENT_TYPE_ANAGQST;
	        case ITEM_ID_ANAGINT:
	            return CONTENT_ITEM_TYPE_ANAGINT;
	        case ITEMS_ANAGINT:
	            return CONTENT_TYPE_ANAGINT;
	        default:
	            throw new IllegalArgumentException("getType - Invalid Uri: " + uri);
	    }
	}

	@Override
	public boolean onCreate() {
		db = DBHelper.getHelper(getContext()).getWritableDatabase();
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = getTableNameByUri(uri);
		// Returns the number of rows deleted; observers of the given URI are notified even when
		// that count is zero.
		int liRetVal = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return liRetVal;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = getTableNameByUri(uri);
		long id = db.insert(tableName, null, values);
		// db.insert returns -1 on failure, which gives null and no notification.
		if (id == -1) {
			return null;
		}
		// The new row's URI is built from the table name, not the incoming URI: an insert into
		// Intervista that gets id 42 yields the table URI with /42 appended, and that URI is what
		// observers are notified with.
		Uri retUri = ContentUris.withAppendedId(getContentUri(tableName), id);
		getContext().getContentResolver().notifyChange(retUri, null);
		return retUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		if (!getUnionByUri(uri)) {
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(getTableNameByUri(uri));
			String lsWhere = getWhereByUri(uri);
			// An empty string means no extra condition is appended to the caller's selection.
			if (!lsWhere.isEmpty()) queryBuilder.appendWhere(lsWhere);
			Map<String,String> lProjection = getProjectionMapByUri(uri, projection);
			// With an empty map no projection map is set, so requested column names reach SQL
			// unchanged.
			if (!lProjection.isEmpty()) queryBuilder.setProjectionMap(lProjection);
			queryBuilder.setDistinct(getDistinctByUri(uri));
			String lsGroupby = getGroupbyByUri(uri);
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, lsGroupby, null, sortOrder);
		} else {
			String lsQuery = getUnionQueryByUri(uri, selection);
			// On this path the selection is folded into the SQL by getUnionQueryByUri and only the
			// arguments are bound here.
			cursor = db.rawQuery(lsQuery, selectionArgs);
		}
		// Registers the cursor so a later notifyChange on this URI lets its observers re-query.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs) {
		String tableName = getTableNameByUri(uri);
		// Like delete, notifies the given URI whatever number of rows changed.
		int liRetVal = db.update(tableName, values, whereClause, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return liRetVal;
	}
	
	private String getTableNameByUri(Uri uri) {
		String tableName = "";
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
				tableName = "AnagQuestionario";
				break;
			case ITEMS_ANAGINT:
				tableName = "Intervista";
				break;
			default:
				throw new IllegalArgumentException("getTableNameByUri - Invalid Uri: " + uri);
		}
		return tableName;
	}

	private String getWhereByUri(Uri uri) {
		String lsWhere = "";
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGQST:
			case ITEM_ID_ANAGINT:
				break;
		}
		return lsWhere;
	}

	private boolean getUnionByUri(Uri uri) {
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGQST:
			case ITEM_ID_ANAGINT:
				break;
		}
		// Every matched URI breaks out of the switch, so the method returns false for any input.
		return false;
	}

	private String getUnionQueryByUri(Uri uri, String selection) {
		String lsQuery = "";
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGQST:
			case ITEM_ID_ANAGINT:
				break;
		}
		return lsQuery;
	}	

	private boolean getDistinctByUri(Uri uri) {
		boolean lbRetVal;
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEM_ID_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGINT:
			default:
				lbRetVal = false; break;
		}
		return lbRetVal;
	}

	private String getGroupbyByUri(Uri uri) {
		String lsGroupBy;
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEM_ID_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGINT:
			default:
				lsGroupBy = null; break;
		}
		return lsGroupBy;
	}

	@SuppressWarnings("unused")
	private Map<String, String> getProjectionMapByUri(Uri uri, String[] projection) {
		HashMap<String, String> lMap = new HashMap<String,String>();
		switch (sURIMatcher.match(uri)) {
			case ITEMS_ANAGQST:
			case ITEMS_ANAGINT:
			case ITEM_ID_ANAGQST:
			case ITEM_ID_ANAGINT:
				break;
		}
		lMap.clear();
		return lMap;
	}

	public static Uri getContentUri(String asTableName) {
	    return Uri.parse("content://" + Const._AUTHORITY + "/" + asTableName);
	}

}
