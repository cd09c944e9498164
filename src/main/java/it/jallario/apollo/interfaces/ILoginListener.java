/*
 * Callback that receives the outcome of an online login attempt.
 */
package it.jallario.apollo.interfaces;

import it.jallario.apollo.domain.LoginType;

public interface ILoginListener {
	void setLoginOnlineResult(LoginType loginResult);
}
