package com.syrera.common.communication.sip;

import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * SIP 消息处理接口.
 * <p>
 * 
 */
public interface MessageProcessor
{

	/**
	 * 处理 SIP 消息.
	 * 
	 * @param message
	 *            消息
	 * @param stransaction
	 *            服务端事务
	 */
	public void processMessage(Request message, ServerTransaction stransaction);

	/**
	 * 处理错误.
	 * 
	 * @param errorMessage
	 *            错误消息
	 */
	public void processError(String errorMessage);

	/**
	 * 进度信息.
	 * <p>
	 * 
	 * @param resp
	 *            进度消息
	 */
	public void processInfo(Response resp);

}
