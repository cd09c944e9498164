/*
 * Defines the Media table, one row per nomefile with an integer stato, plus three distinct STATO
 * integer codes: 0, 1 and 2.
 */
package it.jallario.apollo.db;

public class DBMedia {
	
	public static final String TABLE_NAME = "Media";
	public static final int STATO_OK = 0;
	public static final int STATO_TOUPLOAD = 1;
	public static final int STATO_TODOWNLOAD = 2;


	public static final String COLUMN_NOMEFILE = "nomefile";
	public static final String COLUMN_STATO = "stato";

	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_NOMEFILE + " text primary key,"+
			COLUMN_STATO  + " integer"+
			")";


}
