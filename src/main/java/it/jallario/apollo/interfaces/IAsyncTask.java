/*
 * Identifies an asynchronous task by a name and a numeric id.
 */
package it.jallario.apollo.interfaces;

public interface IAsyncTask {
	String getTaskName();
	int getTaskID();
}
