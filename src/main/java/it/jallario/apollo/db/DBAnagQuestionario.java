/*
 * Defines the AnagQuestionario table, keyed by qstid alone, and the statement DBHelper.onCreate
 * runs to create it.
 */
package it.jallario.apollo.db;

public class DBAnagQuestionario {
	
	public static final String TABLE_NAME = "AnagQuestionario";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_ATTIVO = "attivo";

	
	/**
	 * Because qstid is declared "integer primary key", SQLite makes it the rowid alias, so an
	 * insert without qstid gets a value assigned.
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_ATTIVO + " integer"+
			")";


}
