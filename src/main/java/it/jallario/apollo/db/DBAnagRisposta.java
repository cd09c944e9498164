/*
 * Holds the names and CREATE TABLE statement for AnagRisposta. Its rows are keyed by qstid, dmnid
 * and rspid together, so one (qstid, dmnid) pair can have many rows that differ by rspid.
 */
package it.jallario.apollo.db;

public class DBAnagRisposta {

	public static final String TABLE_NAME = "AnagRisposta";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_RSPID = "rspid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_ORDINAMENTO = "ordinamento";
	public static final String COLUMN_TERMINA = "termina";
	public static final String COLUMN_VALORECOERENZA = "valorecoerenza";
	public static final String COLUMN_RANGEMIN = "rangemin";
	public static final String COLUMN_RANGEMAX = "rangemax";
	public static final String COLUMN_ATTIVO = "attivo";

	/**
	 * rangemin and rangemax are the only real columns here, so fractional bounds such as 1.5 are
	 * stored as they are, while every other value column is integer. The three-column key rejects
	 * a repeated (qstid, dmnid, rspid).
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_RSPID + " integer, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_ORDINAMENTO + " integer, "+
			""+ COLUMN_TERMINA + " integer, "+
			""+ COLUMN_VALORECOERENZA + " integer, "+
			""+ COLUMN_RANGEMIN + " real, "+
			""+ COLUMN_RANGEMAX + " real, "+
			""+ COLUMN_ATTIVO + " integer, "+
			""+ "PRIMARY KEY ("+COLUMN_QSTID+", "+COLUMN_DMNID+
			", "+COLUMN_RSPID+
			"))";


}
