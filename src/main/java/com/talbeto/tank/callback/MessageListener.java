/*
 * Callback that receives a single text message.
 */
package com.talbeto.tank.callback;

public interface MessageListener {
	void onMessage(String message);
}
