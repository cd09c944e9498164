package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="NazioneType")
public class NazioneType {

    @Element(name = "Nazid")
    protected int nazid;

    @Element(name ="Descrizione")
    protected String desc;

    /**
     * Cont is a string, unlike nazid. All three elements are required, and Descrizione maps to
     * desc.
     */
    @Element(name = "Cont")
    protected String cont;

    public NazioneType(int nazid, String desc, String cont)
    {
        this.nazid = nazid;
        this.desc = desc;
        this.cont = cont;
    }

    /**
     * The XML deserializer needs this. Fields stay 0 or null until it fills them.
     */
    public NazioneType()
    {
    }
    
    /**
     * Gets the value of the nazid property.
     *
     */
    public int getNazid() {
        return nazid;
    }

    /**
     * Sets the value of the nazid property.
     *
     */
    public void setNazid(int value) {
        this.nazid = value;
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
     * Gets the value of the cont property.
     *
     */
    public String getCont() {
        return cont;
    }

    /**
     * Sets the value of the cont property.
     *
     */
    public void setCont(String value) {
        this.cont = value;
    }
}
