/*
 * Lists the sources with fixed int ids and maps ids back to constants through a static HashMap
 * filled once when the class loads.
 */
package it.jallario.apollo.domain;

import java.util.HashMap;
import java.util.Map;

public enum Fonte {
	CAPI(1), CAPIDE(2), CAWIDE(3), CAMI(4), CAMIDE(5), PAPI(6), CAWI(9);
	private final int id;
	
	private static final Map<Integer, Fonte> lookup = new HashMap<Integer, Fonte>();

	static {
	    for(Fonte d : Fonte.values()) {
	        lookup.put(d.getId(), d);
	    }
	}

	Fonte(int aId) {
		this.id = aId;
	}

	/**
	 * Returns null for unmapped ids such as 7, 8 or 10, since the ids jump from 6 to 9.
	 */
	public static Fonte get(int Id) {
        return lookup.get(Id);
   }

	public int getId() {
		return id;
	}
	
}
