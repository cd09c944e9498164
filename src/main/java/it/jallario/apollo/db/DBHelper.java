/*
 * Owns the SQLite database file apolloDb.db and builds its schema. getHelper hands out one shared
 * instance. When the file has no schema yet, SQLiteOpenHelper calls onCreate, which runs the
 * DATABASE_CREATE_QUERY of fifteen table classes in turn. Version 1 is the only version handled.
 */
package it.jallario.apollo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "apolloDb.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared instance; it stays null until the first getHelper call.
	 */
	private static DBHelper helper = null;
	private static Context curContext;
	
	/**
	 * Only the Context from the first call is used. Later calls return the same helper and leave
	 * curContext unchanged, whatever ctx they pass.
	 */
	public static DBHelper getHelper(Context ctx) {
		// si l'objet Helper n'a pas encore été créé, on le fait
		if (helper == null) {
			helper = new DBHelper(ctx);	
		curContext = ctx;
		}
		return helper;
	}
	
	// Constructeur pour créer l'Helper
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * SQLiteOpenHelper calls this inside a transaction when the database is new. If any statement
	 * throws, nothing is committed and creation is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DBAnagDomanda.DATABASE_CREATE_QUERY);
		database.execSQL(DBAnagQuestionario.DATABASE_CREATE_QUERY);
		database.execSQL(DBAnagRisposta.DATABASE_CREATE_QUERY);
		database.execSQL(DBCoerenza.DATABASE_CREATE_QUERY);
		database.execSQL(DBCondizione.DATABASE_CREATE_QUERY);
		database.execSQL(DBConf.DATABASE_CREATE_QUERY);
		database.execSQL(DBInfoDomanda.DATABASE_CREATE_QUERY);
		database.execSQL(DBIntervista.DATABASE_CREATE_QUERY);
		database.execSQL(DBMedia.DATABASE_CREATE_QUERY);
		database.execSQL(DBQstInIntervista.DATABASE_CREATE_QUERY);
   		database.execSQL(DBQuestionario.DATABASE_CREATE_QUERY);
   		database.execSQL(DBLocalita.DATABASE_CREATE_QUERY);
   		database.execSQL(DBProvincia.DATABASE_CREATE_QUERY);
   		database.execSQL(DBRegione.DATABASE_CREATE_QUERY);
   		database.execSQL(DBNazione.DATABASE_CREATE_QUERY);
	}

	/**
	 * With the version fixed at 1 this is never reached. Raising DATABASE_VERSION would call it
	 * and leave the existing tables as they are, so new tables or columns would not appear on
	 * databases already installed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Questo metodo non gestisce l'upgrade tra una versione e la successiva
		// (versione presente in DATABASE_VERSION)
	}

}
