package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="RegioneType")
public class RegioneType {

    @Element(name = "Regid")
    protected int regid;

    /**
     * Both elements are required. Descrizione maps to desc.
     */
    @Element(name ="Descrizione")
    protected String desc;

    public RegioneType(int regid, String desc)
    {
        this.regid = regid;
        this.desc = desc;
    }

    /**
     * No-arg constructor for the XML deserializer. Regid starts at 0 and desc at null.
     */
    public RegioneType()
    {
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

}
