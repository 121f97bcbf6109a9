package com.talbeto.tank.net;

import java.util.List;

/**
 * 网络请求的结果回调
 */
public abstract class ResponseCallback {

	private int code;//0 只解析状态,1 解析data数组,2 code为0时解析data对象,3 直接解析data对象

	public ResponseCallback(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 状态
	 * @param code
	 * @param msg
	 */
	public void onStatus(int code, String msg) {
	}

	/**
	 * 从data中获取json数组
	 * @param code
	 * @param msg
	 * @param data
	 */
	public void onListData(int code, String msg, List<?> data) {
	}

	/**
	 * 从data中获取object对象
	 * @param data
	 */
	public void onData(int code, String msg, Object data) {
	}

	/**
	 * 不检查code，直接从data中解析出的对象；解析json出现异常时也会回调
	 * @param code
	 * @param msg
	 * @param data
	 */
	public void onError(int code, String msg, Object data) {
	}
}
