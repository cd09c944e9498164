/*
 * Defines the InfoDomanda table, holding one text info row per (qstid, dmnid) pair, the same pair
 * that keys AnagDomanda.
 */
package it.jallario.apollo.db;

public class DBInfoDomanda {

	
	public static final String TABLE_NAME = "InfoDomanda";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_INFO = "info";
	public static final String COLUMN_ATTIVO = "attivo";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_INFO + " text, "+
			""+ COLUMN_ATTIVO + " integer, "+
			""+ "PRIMARY KEY ("+COLUMN_QSTID+", "+
			COLUMN_DMNID+"))";


}
