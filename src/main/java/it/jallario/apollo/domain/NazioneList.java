/*
 * Maps an XML document whose repeated data elements each become a NazioneType, collected into one
 * list.
 */
package it.jallario.apollo.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class NazioneList {

    /**
     * Inline means items sit directly under the root; when none appear, the list stays null.
     */
    @ElementList(entry = "data", inline = true, required = false)
    private ArrayList<NazioneType> data;

    public List<NazioneType> getData() { return data; }
    public void setData(ArrayList<NazioneType> nazioneTypes) { this.data = nazioneTypes; }

}
