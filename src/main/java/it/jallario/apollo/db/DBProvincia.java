/*
 * Defines the Provincia table. regioneid holds a Regione key by value with no foreign key
 * declared, the same way Localita refers to Provincia.
 */
package it.jallario.apollo.db;

public class DBProvincia {

	public static final String TABLE_NAME = "Provincia";

	public static final String COLUMN_PROVINCIAID = "provinciaid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_REGIONEID = "regioneid";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_PROVINCIAID + " integer primary key, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_REGIONEID + " integer"+
			")";

}
