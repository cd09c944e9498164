/*
 * Holds the ConfType entries that Simple XML reads from inline "data" elements under this root,
 * and getData returns that same list, or null.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ConfList {
	@ElementList(entry="data", inline=true, required=false)
	private ArrayList<ConfType> data;

	public List<ConfType> getData() {
		return data;
	}
	public void setData(ArrayList<ConfType> data) {
		this.data = data;
	}
	
}
