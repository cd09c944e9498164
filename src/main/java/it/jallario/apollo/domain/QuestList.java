/*
 * Maps a QuestList XML root whose repeated data elements each become a QuestType, collected into
 * one list.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="QuestList")
public class QuestList {

    /**
     * Inline means items sit directly under the root; when none appear, the list stays null.
     */
    @ElementList(entry = "data", inline = true, required = false)
    private ArrayList<QuestType> data;

    public List<QuestType> getData() { return data; }
    public void setData(ArrayList<QuestType> questTypeList) { this.data = questTypeList; }

}
