/*
 * Holds the table name, column names and CREATE TABLE statement for the AnagDomanda table, which
 * DBHelper.onCreate runs when the database is first built. Other code can name the columns through
 * these constants, so each name lives in one place.
 */
package it.jallario.apollo.db;

public class DBAnagDomanda {

	public static final String TABLE_NAME = "AnagDomanda";

	public static final String COLUMN_QSTID = "qstid";
	public static final String COLUMN_DMNID = "dmnid";
	public static final String COLUMN_DESCRIZIONE = "descrizione";
	public static final String COLUMN_ORDINAMENTO = "ordinamento";
	public static final String COLUMN_FORMATO = "formato";
	public static final String COLUMN_RSPMIN = "rspmin";
	public static final String COLUMN_RSPMAX = "rspmax";
	public static final String COLUMN_TAGCICLO = "tagciclo";
	public static final String COLUMN_TAGINIZIOCICLO = "taginiziociclo";
	public static final String COLUMN_TAGFINECICLO = "tagfineciclo";
	public static final String COLUMN_ORDINERSP = "ordinersp";
	public static final String COLUMN_ATTIVO = "attivo";
	
	/**
	 * The primary key is the pair (qstid, dmnid), so a second row with the same pair is rejected.
	 * Columns are created in the order written here, with ordinersp before tagciclo, and a select
	 * * returns them in that order.
	 */
	public static final String DATABASE_CREATE_QUERY = "create table " + TABLE_NAME+
			" (" + 
			""+ COLUMN_QSTID + " integer, "+
			""+ COLUMN_DMNID + " integer, "+
			""+ COLUMN_DESCRIZIONE + " text, "+
			""+ COLUMN_ORDINAMENTO + " integer, "+
			""+ COLUMN_FORMATO + " integer, "+
			""+ COLUMN_RSPMIN + " integer, "+
			""+ COLUMN_RSPMAX + " integer, "+
			""+ COLUMN_ORDINERSP + " integer, "+
			""+ COLUMN_TAGCICLO + " text, "+
			""+ COLUMN_TAGINIZIOCICLO + " text, "+
			""+ COLUMN_TAGFINECICLO + " text, "+
			""+ COLUMN_ATTIVO + " integer, "+
			""+ "PRIMARY KEY ("+COLUMN_QSTID+", "+COLUMN_DMNID+
			"))";


}
