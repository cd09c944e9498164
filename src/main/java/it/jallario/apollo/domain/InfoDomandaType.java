package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * InfoDmnType
 *
 */
@Root(name="InfoDmnType")
public class InfoDomandaType {

    /**
     * The root element is named InfoDmnType, not after the class. All four elements are required,
     * so XML missing any of them fails to deserialize.
     */
    @Element(name ="Qstid")
    protected int qstid;

    @Element(name = "Dmnid")
    protected int dmnid;

    @Element(name = "Info")
    protected String info;

	@Element(name = "Attivo")
    protected boolean attivo;

	public InfoDomandaType(int qstid, int dmnid, String info, boolean attivo)
    {
        this.qstid = qstid;
        this.dmnid = dmnid;
        this.info = info;
        this.attivo = attivo;
    }

	/**
	 * The XML deserializer needs this no-arg constructor. Until it fills the fields, the ints are
	 * 0, info is null and attivo is false.
	 */
	public InfoDomandaType()
    {
    }
	
    /**
     * Gets the value of the qstid property.
     * 
     */
    public int getQstid() {
        return qstid;
    }

    /**
     * Sets the value of the qstid property.
     * 
     */
    public void setQstid(int value) {
        this.qstid = value;
    }

    /**
     * Gets the value of the dmnid property.
     * 
     */
    public int getDmnid() {
        return dmnid;
    }

    /**
     * Sets the value of the dmnid property.
     * 
     */
    public void setDmnid(int value) {
        this.dmnid = value;
    }

    /**
     * Gets the value of the info property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInfo() {
        return info;
    }

    /**
     * Sets the value of the info property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInfo(String value) {
        this.info = value;
    }

    /**
     * Gets the value of the attivo property.
     * 
     */
    public boolean isAttivo() {
        return attivo;
    }

    /**
     * Sets the value of the attivo property.
     * 
     */
    public void setAttivo(boolean value) {
        this.attivo = value;
    }
}
