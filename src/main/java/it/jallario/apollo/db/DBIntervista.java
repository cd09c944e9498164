/*
 * Defines the Intervista table, keyed by intervistaid as an integer primary key, which SQLite uses
 * as the rowid.
 */
package it.jallario.apollo.db;

public class DBIntervista {

	public static final String TABLE_NAME = "Intervista";

	public static final String COLUMN_INTERVISTAID = "intervistaid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_ATTIVO = "attivo";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_INTERVISTAID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_ATTIVO + " integer"+
			")";

}
