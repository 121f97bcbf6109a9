/*
 * Callback contract that reports a progress value and updated or finished ThreadBean records.
 */
package com.talbeto.tank.callback;

import com.talbeto.tank.data.ThreadBean;

public interface ThreadListener {
	
	void onProgress(int progress);
	
	void onThreadUpdated(ThreadBean thread);
	
	void onThreadFinished(ThreadBean thread);
	
}
