/*
 * Defines the Regione table, keyed by regioneid, with a text descrizione.
 */
package it.jallario.apollo.db;

public class DBRegione {

	public static final String TABLE_NAME = "Regione";
	
	public static final String COLUMN_REGIONEID = "regioneid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_REGIONEID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text"+
			")";
}
