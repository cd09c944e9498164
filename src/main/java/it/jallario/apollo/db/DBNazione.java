/*
 * Defines the Nazione table, keyed by nazioneid, with descrizione and continente stored as text.
 */
package it.jallario.apollo.db;

public class DBNazione {
	
	public static final String TABLE_NAME = "Nazione";
	
	public static final String COLUMN_NAZIONEID = "nazioneid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_CONTINENTE = "continente";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_NAZIONEID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text, " +
			""+ COLUMN_CONTINENTE + " text"+
			")";

}
