package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ProvinciaType")
public class ProvinciaType {

    @Element(name = "Proid")
    protected int proid;

    @Element(name ="Descrizione")
    protected String desc;

    /**
     * All three elements are required. Descrizione maps to desc, so the XML name and the field
     * name differ.
     */
    @Element(name = "Regid")
    protected int regid;

    public ProvinciaType(int proid, String desc, int regid)
    {
        this.proid = proid;
        this.desc = desc;
        this.regid = regid;
    }

    /**
     * The XML deserializer needs this. Fields stay 0 or null until it fills them.
     */
    public ProvinciaType()
    {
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
     * Gets the value of the regid property.
     *
     */
    public int getRegid() {
        return regid;
    }

    /**
     * Sets the value of the regid property.
     *
     */
    public void setRegid(int value) {
        this.regid = value;
    }

}
