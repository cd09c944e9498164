/*
 * Holds the names and CREATE TABLE statement for the Coerenza table, which DBHelper.onCreate
 * creates along with the other tables.
 */
package it.jallario.apollo.db;

public class DBCoerenza {

	public static final String TABLE_NAME = "Coerenza";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_RSPID = "rspid";
	public static final String COLUMN_CTRLQSTID = "ctrlqstid";
	public static final String COLUMN_CTRLDMNID = "ctrldmnid";
	public static final String COLUMN_OPLOGICO = "oplogico";
	public static final String COLUMN_OPERATORE = "operatore";
	public static final String COLUMN_VALORE = "valore";
	public static final String COLUMN_ATTIVO = "attivo";

	
	/**
	 * valore is declared with the type name "valore", which matches none of SQLite's INT, TEXT,
	 * BLOB or REAL rules, so it gets NUMERIC affinity: "12" is stored as an integer, while "abc"
	 * stays text. The key spans five columns: qstid, dmnid, rspid, ctrlqstid and ctrldmnid.
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_RSPID + " integer, "+
			""+ COLUMN_CTRLQSTID + " integer, "+
			""+ COLUMN_CTRLDMNID + " integer, "+
			""+ COLUMN_OPLOGICO + " integer, "+
			""+ COLUMN_OPERATORE + " integer, "+
			""+ COLUMN_VALORE + " valore, "+
			""+ COLUMN_ATTIVO + " integer, "+
			""+ "PRIMARY KEY ("+COLUMN_QSTID+", "+COLUMN_DMNID+
			", "+COLUMN_RSPID+", "+COLUMN_CTRLQSTID+
			", "+COLUMN_CTRLDMNID+
			"))";
	
}
