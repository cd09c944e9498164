/*
 * Maps an XML document whose repeated data elements each become a QuestResponse, collected into
 * one list.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class QuestResponseList {

    /**
     * Inline means items sit directly under the root; when none appear, the list stays null.
     */
    @ElementList(entry = "data", inline = true, required = false)
    private ArrayList<QuestResponse> data;

    public List<QuestResponse> getData() { return data; }
    public void setData(ArrayList<QuestResponse> data) { this.data = data; }

}
