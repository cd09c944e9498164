/*
 * Receives sync start and end events and per-task log start and stop notices.
 */
package it.jallario.apollo.interfaces;

import android.content.Context;

public interface ISyncListener {
	void syncStarted();
	void syncCompleted();
	void startLogItem(IAsyncTask aoItem);
	void stopLogItem(IAsyncTask aoItem, int aiType);
	Context getContext();
}
