package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="LocalitaType")
public class LocalitaType {

    /**
     * All three elements are required. Descrizione maps to desc, so the XML name and the field
     * name differ.
     */
    @Element(name = "Locid")
    protected int locid;

    @Element(name ="Descrizione")
    protected String desc;

    @Element(name = "Proid")
    protected int proid;

    public LocalitaType(int locid, String desc, int proid)
    {
        this.locid = locid;
        this.desc = desc;
        this.proid = proid;
    }

    /**
     * The XML deserializer needs this. Fields stay 0 or null until it fills them.
     */
    public LocalitaType()
    {
    }
    
    /**
     * Gets the value of the locid property.
     *
     */
    public int getLocid() {
        return locid;
    }

    /**
     * Sets the value of the locid property.
     *
     */
    public void setLocid(int value) {
        this.locid = value;
    }

    /**
     * Gets the value of the desc property.
     *
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     *
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Gets the value of the proid property.
     *
     */
    public int getProid() {
        return proid;
    }

    /**
     * Sets the value of the proid property.
     *
     */
    public void setProid(int value) {
        this.proid = value;
    }
}
