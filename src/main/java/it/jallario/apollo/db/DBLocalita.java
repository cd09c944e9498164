/*
 * Defines the Localita table. provinciaid holds a Provincia key by value only, with no foreign key
 * declared, so the database does not detect a missing Provincia row.
 */
package it.jallario.apollo.db;

public class DBLocalita {
	
	public static final String TABLE_NAME = "Localita";
	
	public static final String COLUMN_LOCALITAID = "localitaid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_PROVINCIAID = "provinciaid";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_LOCALITAID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_PROVINCIAID + " integer"+
			")";

}
