package it.jallario.apollo.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Result of login.
 *
 */

@Root
public class LoginType {

    /**
     * Version and Nome may be missing from the XML and then stay null. Utenteid, Cognome and
     * Scadenza are required.
     */
    @Element(name = "Version", required = false)
    private String version;

    @Element(name = "Utenteid")
    private int utenteid;

    @Element(name = "Nome", required = false)
    private String nome;

    /**
     * A null cognome cannot be written back as XML, since the element is required.
     */
    @Element(name = "Cognome", required = true)
    private String cognome;

    /**
     * This holds the raw string from the XML; nothing here parses or checks it.
     */
    @Element(name= "Scadenza")
    private String scadenza;

    /**
     * This does not set version, which stays null until setVersion is called.
     */
    public LoginType(int utenteid, String nome, String cognome, String scadenza)
    {
        this.utenteid = utenteid;
        this.nome = nome;
        this.cognome = cognome;
        this.scadenza = scadenza;
    }

    /**
     * No-arg constructor for the XML deserializer.
     */
    public LoginType()
    {

    }

    /**
     * Gets the value of the cognome property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCognome() {
        return cognome;
    }

    /**
     * Sets the value of the cognome property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCognome(String value) {
        this.cognome = value;
    }

    /**
     * Gets the value of the nome property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getNome() {
        return nome;
    }

    /**
     * Sets the value of the nome property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setNome(String value) {
        this.nome = value;
    }

    /**
     * Gets the value of the scadenza property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getScadenza() {
        return scadenza;
    }

    /**
     * Sets the value of the scadenza property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setScadenza(String value) {
        this.scadenza = value;
    }

    /**
     * Gets the value of the utenteid property.
     *
     */
    public int getUtenteid() {
        return utenteid;
    }

    /**
     * Sets the value of the utenteid property.
     *
     */
    public void setUtenteid(int value) {
        this.utenteid = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
