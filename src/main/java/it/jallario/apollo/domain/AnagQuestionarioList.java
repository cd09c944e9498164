/*
 * Holds the AnagQuestionarioType entries that Simple XML reads from inline "data" elements, and
 * getData returns the stored list itself, which is null until a list is read or set.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnagQuestionarioList {
	@ElementList(entry="data", inline=true, required=false)
	private ArrayList<AnagQuestionarioType> data;

	public List<AnagQuestionarioType> getData() {
		return data;
	}
	public void setData(ArrayList<AnagQuestionarioType> data) {
		this.data = data;
	}
	
}
