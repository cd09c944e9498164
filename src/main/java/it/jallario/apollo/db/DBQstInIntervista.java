/*
 * Defines the QstInIntervista table, which links qstid values to intervistaid values. The pair is
 * the primary key, so one qstid can appear with many intervistaid values but never twice with the
 * same one.
 */
package it.jallario.apollo.db;

public class DBQstInIntervista {

	public static final String TABLE_NAME = "QstInIntervista";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_INTERVISTAID = "intervistaid";
	public static final String COLUMN_ATTIVO = "attivo";
	
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_INTERVISTAID + " integer , "+
			COLUMN_ATTIVO + " integer , "+
			""+ "PRIMARY KEY ("+COLUMN_QSTID+", "+
			COLUMN_INTERVISTAID+")"+
			")";

}
