package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="QuestResponse")
public class QuestResponse {

    /**
     * Every element is required, so XML missing any of them fails to deserialize, and a null
     * factQuestionarioId cannot be written.
     */
    @Element(name="FactQuestionarioID")
    private String factQuestionarioId;

    @Element(name="Qstid")
    private int qstid;

    @Element(name="Dmnid")
    private int dmnid;

    @Element(name="Rspid")
    private int rspid;

    @Element(name="Progressivo")
    private int progressivo;

    /**
     * Retval is the only field here with no counterpart in QuestType.
     */
    @Element(name="Retval")
    private int retval;

    /**
     * After factQuestionarioId come five int parameters in a row. A swapped argument compiles
     * silently, for example passing rspid where dmnid belongs.
     */
    public QuestResponse(String factQuestionarioId, int qstid, int dmnid, int rspid, int progressivo, int retval )
    {
        this.factQuestionarioId = factQuestionarioId;
        this.qstid = qstid;
        this.dmnid = dmnid;
        this.rspid = rspid;
        this.progressivo = progressivo;
        this.retval = retval;
    }

    /**
     * No-arg constructor for the XML deserializer. The ints start at 0 and the id string at null.
     */
    public QuestResponse()
    {
    }

    public String getFactQuestionarioId() {
        return factQuestionarioId;
    }

    public void setFactQuestionarioId(String factQuestionarioId) {
        this.factQuestionarioId = factQuestionarioId;
    }
    
    public int getRetval() {
        return retval;
    }

    public void setRetval(int value) {
        this.retval = value;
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

}
