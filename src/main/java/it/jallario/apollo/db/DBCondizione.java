/*
 * Holds the names and CREATE TABLE statement for the Condizione table, which DBHelper.onCreate
 * creates.
 */
package it.jallario.apollo.db;

public class DBCondizione {

	public static final String TABLE_NAME = "Condizione";

	public static final String COLUMN_SRCQSTID = "srcqstid";
	public static final String COLUMN_SRCDMNID = "srcdmnid";
	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_RSPID = "rspid";
	public static final String COLUMN_NEXTQSTID = "nextqstid";
	public static final String COLUMN_NEXTDMNID = "nextdmnid";
	public static final String COLUMN_OPLOGICO = "oplogico";
	public static final String COLUMN_TERMINA = "termina";
	public static final String COLUMN_ATTIVO = "attivo";

	/**
	 * Seven of the ten columns form the primary key; only oplogico, termina and attivo are left
	 * out. Two rows clash only when all seven key values match, so rows that differ in any one of
	 * them, for example only in nextdmnid, are stored side by side.
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_SRCQSTID + " integer, "+
			""+ COLUMN_SRCDMNID + " integer, "+
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_RSPID + " integer, "+
			""+ COLUMN_NEXTQSTID + " integer, "+
			""+ COLUMN_NEXTDMNID + " integer, "+
			""+ COLUMN_OPLOGICO + " integer, "+
			""+ COLUMN_TERMINA + " integer, "+
			""+ COLUMN_ATTIVO + " integer, "+
			""+ "PRIMARY KEY ("+COLUMN_SRCQSTID+", "+COLUMN_SRCDMNID+
			", "+COLUMN_QSTID+", "+COLUMN_DMNID+", "+COLUMN_RSPID+
			", "+COLUMN_NEXTQSTID+", "+COLUMN_NEXTDMNID+
			"))";

}
