/*
 * Holds one answer fact in memory: an id and interview date as strings, the chosen
 * AnagRispostaType, a separate rispostadesc string, a progressivo number, the AnagFormato and the
 * Fonte. It has no XML annotations and no constructor of its own. A new instance therefore starts
 * with null references and progressivo 0 until the setters fill it.
 */
package it.jallario.apollo.domain;

public class FactQuest {
	private String id;
	private String dataIntervista;
	private AnagRispostaType risposta;
	private String rispostadesc;
	private int progressivo;
	private AnagFormato formato;
	
	private Fonte fonte;

	public Fonte getFonte() {
		return fonte;
	}
	public void setFonte(Fonte fonte) {
		this.fonte = fonte;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDataIntervista() {
		return dataIntervista;
	}
	public void setDataIntervista(String dataIntervista) {
		this.dataIntervista = dataIntervista;
	}
	public AnagRispostaType getRisposta() {
		return risposta;
	}
	public void setRisposta(AnagRispostaType risposta) {
		this.risposta = risposta;
	}
	public int getProgressivo() {
		return progressivo;
	}
	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}
	public AnagFormato getFormato() {
		return formato;
	}
	public void setFormato(AnagFormato formato) {
		this.formato = formato;
	}
	public String getRispostadesc() {
		return rispostadesc;
	}
	public void setRispostadesc(String rispostadesc) {
		this.rispostadesc = rispostadesc;
	}

	
}
