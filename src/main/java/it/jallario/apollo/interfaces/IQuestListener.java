/*
 * Host callbacks a form uses to save answers or go back.
 */
package it.jallario.apollo.interfaces;

public interface IQuestListener {
	void doSave();
	void onBackPressed();
}
