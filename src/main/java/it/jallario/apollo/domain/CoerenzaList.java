/*
 * Holds the CoerenzaType entries that Simple XML reads from repeated inline "data" elements under
 * this root; when no entries are present, the list stays null.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CoerenzaList {
	@ElementList(entry="data", inline=true, required=false)
	private ArrayList<CoerenzaType> data;

	public List<CoerenzaType> getData() {
		return data;
	}
	public void setData(ArrayList<CoerenzaType> data) {
		this.data = data;
	}
	
}
