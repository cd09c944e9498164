/*
 * Contract for answer forms: receive a question, return its answers, validate them.
 */
package it.jallario.apollo.interfaces;

import it.jallario.apollo.domain.FactQuestExt;

import java.util.List;

public interface IFormListener {
	void setItem(FactQuestExt item);
	FactQuestExt getItem();
	void setModelQuest(List<FactQuestExt> modelQuest);
	boolean doValidate();
}
