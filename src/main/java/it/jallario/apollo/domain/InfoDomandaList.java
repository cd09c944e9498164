/*
 * Holds the InfoDomandaType entries that Simple XML reads from repeated inline "data" elements,
 * and getData returns the list itself, which is null when none were read.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class InfoDomandaList {
	@ElementList(entry="data", inline=true, required=false)
	private ArrayList<InfoDomandaType> data;

	public List<InfoDomandaType> getData() {
		return data;
	}
	public void setData(ArrayList<InfoDomandaType> data) {
		this.data = data;
	}
	
}
