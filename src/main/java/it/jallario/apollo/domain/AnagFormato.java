/*
 * Lists the answer formats, each with a fixed int id, and maps ids back to constants through a
 * static SparseArray filled once when the class loads.
 */
package it.jallario.apollo.domain;

import android.util.SparseArray;

public enum AnagFormato {
	BOOLEAN(1), INTEGER(2), STRING(3), FLOAT(4), PHOTO(5), DATE(6), ISTAT(7), NAZIONE(8), LISTA(9), LISTANAZIONE(10), PHONE(11), CONFERMAETA(12),UTENTE(13);
	private final int Id;
	
	private static final SparseArray<AnagFormato> lookup = new SparseArray<AnagFormato>();

	static {
	    for(AnagFormato d : AnagFormato.values()) {
	        lookup.put(d.getId(), d);
	    }
	}

	AnagFormato(int aId) {
		this.Id = aId;
	}

	public int getId() {
		return Id;
	}
	
	/**
	 * Returns null for any id outside 1 to 13, for example get(14), because SparseArray.get yields
	 * null for a missing key.
	 */
	public static AnagFormato get(int Id) {
        return lookup.get(Id);
   }
	
}
