/*
 * Maps an XML document whose repeated data elements each become a QstInIntervistaType, collected
 * into one list.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class QstInIntervistaList {

    @ElementList(entry = "data", inline = true, required = false)
    private ArrayList<QstInIntervistaType> data;

    /**
     * Returns the stored ArrayList itself, which may be null when the document had no data
     * elements.
     */
    public List<QstInIntervistaType> getData() { return data; }
    public void setData(ArrayList<QstInIntervistaType> data) { this.data = data; }

}
