package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Element names come from the annotations, so renaming a field does not change the XML and the
 * other side still matches.
 */
@Root(name="QuestType")
public class QuestType {

    @Element(name="Fonte")
    private int fonte;

    /**
     * Unlike the other ids, this one is a String and keeps whatever text the XML holds.
     */
    @Element(name="FactQuestionarioID")
    private String factQuestionarioId;

    /**
     * This holds the raw string; nothing here parses the date.
     */
    @Element(name="DataIntervista")
    private String dataIntervista;

    @Element(name="Qstid")
    private int qstid;

    @Element(name="Dmnid")
    private int dmnid;

    @Element(name="Rspid")
    private int rspid;

    @Element(name="Progressivo")
    private int progressivo;

    @Element(name="Formato")
    private int formato;

    /**
     * This is the only optional element. When it is absent, risposta stays null, and a null
     * risposta is left out on write. Every other element is required.
     */
    @Element(name="Risposta", required=false)
    private String risposta;

    /**
     * This is an int, not a boolean; this class gives no meaning to its values.
     */
    @Element(name="Canceled")
    private int canceled;

    /**
     * Parameters follow the field order above. Five ints sit side by side (qstid, dmnid, rspid,
     * progressivo, formato), so a swapped argument compiles silently.
     */
    public QuestType(int fonte, String factQuestionarioId, String dataIntervista, int qstid,
                     int dmnid, int rspid, int progressivo, int formato, String risposta, int canceled)
    {
        this.fonte = fonte;
        this.factQuestionarioId = factQuestionarioId;
        this.dataIntervista = dataIntervista;
        this.qstid = qstid;
        this.dmnid = dmnid;
        this.rspid = rspid;
        this.progressivo = progressivo;
        this.formato = formato;
        this.risposta = risposta;
        this.canceled = canceled;
    }

    /**
     * No-arg constructor for the XML deserializer. Ints start at 0 and strings at null until it
     * fills them.
     */
    public QuestType()
    {
    }

    /**
     * Gets the value of the canceled property.
     *
     */
    public int getCanceled() {
        return canceled;
    }

    /**
     * Sets the value of the canceled property.
     *
     */
    public void setCanceled(int value) {
        this.canceled = value;
    }

    /**
     * Gets the value of the dataIntervista property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataIntervista() {
        return dataIntervista;
    }

    /**
     * Sets the value of the dataIntervista property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataIntervista(String value) {
        this.dataIntervista = value;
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
     * Gets the value of the factQuestionarioID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFactQuestionarioId() {
        return factQuestionarioId;
    }

    /**
     * Sets the value of the factQuestionarioID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFactQuestionarioId(String value) {
        this.factQuestionarioId = value;
    }

    /**
     * Gets the value of the fonte property.
     * 
     */
    public int getFonte() {
        return fonte;
    }

    /**
     * Sets the value of the fonte property.
     * 
     */
    public void setFonte(int value) {
        this.fonte = value;
    }

    /**
     * Gets the value of the formato property.
     * 
     */
    public int getFormato() {
        return formato;
    }

    /**
     * Sets the value of the formato property.
     * 
     */
    public void setFormato(int value) {
        this.formato = value;
    }

    /**
     * Gets the value of the progressivo property.
     * 
     */
    public int getProgressivo() {
        return progressivo;
    }

    /**
     * Sets the value of the progressivo property.
     * 
     */
    public void setProgressivo(int value) {
        this.progressivo = value;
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
     * Gets the value of the risposta property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRisposta() {
        return risposta;
    }

    /**
     * Sets the value of the risposta property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRisposta(String value) {
        this.risposta = value;
    }

    /**
     * Gets the value of the rspid property.
     * 
     */
    public int getRspid() {
        return rspid;
    }

    /**
     * Sets the value of the rspid property.
     * 
     */
    public void setRspid(int value) {
        this.rspid = value;
    }
}
