/*
 * Defines the Configurazione table, a text-to-text store keyed by chiave, so each chiave appears
 * at most once.
 */
package it.jallario.apollo.db;

public class DBConf {
	
	public static final String TABLE_NAME = "Configurazione";

	public static final String COLUMN_CHIAVE = "chiave";
	public static final String COLUMN_VALORE = "valore";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_CHIAVE + " text primary key, "+
			""+ COLUMN_VALORE + " text"+
			")";


}
