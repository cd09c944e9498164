package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="QstInIntervistaType")
public class QstInIntervistaType {

    @Element(name = "Qstid")
    protected int qstid;

    @Element(name = "Intervistaid")
    protected int intervistaid;

    /**
     * Both arguments are int, so swapping qstid and intervistaid compiles without error. Both
     * elements are required in the XML.
     */
    public QstInIntervistaType(int qstid, int intervistaid)
    {
        this.qstid = qstid;
        this.intervistaid = intervistaid;
    }

    /**
     * The XML deserializer needs this. Both ids stay 0 until it fills them.
     */
    public QstInIntervistaType()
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
     * Gets the value of the intervistaid property.
     *
     */
    public int getIntervistaid() {
        return intervistaid;
    }

    /**
     * Sets the value of the intervistaid property.
     *
     */
    public void setIntervistaid(int value) {
        this.intervistaid = value;
    }
}
