package com.talbeto.tank.callback;

import com.talbeto.tank.data.ThreadBean;

public interface ThreadListener {
	
	void updateProgress(int progress);
	
	void onThreadStart(ThreadBean thread);
	
	void onThreadFinish(ThreadBean thread);
	
}
