/*
 * Maps an XML document whose repeated data elements each become a RegioneType, collected into one
 * list.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class RegioneList {

    /**
     * Inline means items sit directly under the root; when none appear, the list stays null.
     */
    @ElementList(entry = "data", inline = true, required = false)
    private ArrayList<RegioneType> data;

    public List<RegioneType> getData() { return data; }
    public void setData(ArrayList<RegioneType> regioneTypes) { this.data = regioneTypes; }

}
