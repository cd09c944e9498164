/*
 * Defines the FactQuestionario table, which DBHelper.onCreate creates along with the other tables.
 */
package it.jallario.apollo.db;

public class DBQuestionario {
	
	public static final String TABLE_NAME = "FactQuestionario";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_FONTE = "fonte";
	public static final String COLUMN_DATAINTERVISTA = "dataintervista";
	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_RSPID = "rspid";
	public static final String COLUMN_PROGRESSIVO = "progressivo";
	public static final String COLUMN_FORMATO = "formato";
	public static final String COLUMN_RISPOSTA = "risposta";
	public static final String COLUMN_STATO = "stato";
	public static final String COLUMN_CANCELED = "cancellata";
	
	/**
	 * _id is text rather than integer, so it is not a rowid alias and gets no automatic value. The
	 * five-column key (_id, qstid, dmnid, rspid, progressivo) lets one _id hold many rows; for
	 * example, the same rspid with progressivo 1 and 2 makes two separate rows.
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_ID + " text, "+
			""+ COLUMN_FONTE + " integer, "+
			""+ COLUMN_DATAINTERVISTA + " text, "+
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_RSPID + " integer, "+
			""+ COLUMN_PROGRESSIVO + " integer, "+
			""+ COLUMN_FORMATO + " integer, "+
			""+ COLUMN_RISPOSTA + " text, "+
			""+ COLUMN_STATO + " integer, "+
			""+ COLUMN_CANCELED + " integer,"+
			"PRIMARY KEY ("+ COLUMN_ID +", "+
			""+ COLUMN_QSTID +", "+COLUMN_DMNID+
			", "+COLUMN_RSPID +", "+COLUMN_PROGRESSIVO+
			")"+
			")";
	

}
