/*
 * Storage contract for ThreadBean records grouped by URL, with save, delete, finished-value update
 * and query operations.
 */
package com.talbeto.tank.db.dao;

import com.talbeto.tank.data.ThreadBean;

import java.util.List;

public interface ThreadDao {
	
	public void saveThread(ThreadBean info);
	
	public void deleteThreads(String url);
	
	public void updateFinished(String url, int threadId, int finished);
	
	public List<ThreadBean> queryThreads(String url);

}
