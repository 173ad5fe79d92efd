package com.syrera.common.communication.sip;

import java.text.ParseException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * SIP 帮助类.
 * 
 */
public abstract class SipHelper implements MessageProcessor
{

	/**
	 * Private and never reassigned in this class, so every request sent through these helpers
	 * carries CSeq 1.
	 */
	private static long DEFAULT_SEQ = 1;

	/**
	 * SipLayer 对象.
	 */
	private SipLayer sipLayer;

	/**
	 * 事务对象.
	 */
	private static ConcurrentHashMap<String, SipTransaction> sipTransaction = new ConcurrentHashMap<String, SipTransaction>();

	/**
	 * 构造函数.
	 */
	public SipHelper()
	{
	}

	/**
	 * 构造函数.
	 * <p>
	 * 
	 * @param sipLayer
	 */
	public SipHelper(final SipLayer sipLayer)
	{
		this.sipLayer = sipLayer;
	}

	/**
	 * Dispatch is by exact, case-sensitive method name. Only doBye receives the server
	 * transaction. Any other name is routed to processError and then doError, and no SIP response
	 * is sent here.
	 */
	@Override
	public void processMessage(final Request req, final ServerTransaction st)
	{
		final String method = req.getMethod();
		if ("INVITE".equals(method))
		{
			doInvite(req);
		}
		else if ("ACK".equals(method))
		{
			doAck(req);
		}
		else if ("BYE".equals(method))
		{
			doBye(req, st);
		}
		else if ("CANCEL".equals(method))
		{
			doCancel(req);
		}
		else if ("INFO".equals(method))
		{
			doInfo(req);
		}
		else if ("MESSAGE".equals(method))
		{
			doMessage(req);
		}
		else if ("NOTIFY".equals(method))
		{
			doNotify(req);
		}
		else if ("OPTIONS".equals(method))
		{
			doOptions(req);
		}
		else if ("PRACK".equals(method))
		{
			doPrack(req);
		}
		else if ("PUBLISH".equals(method))
		{
			doPublish(req);
		}
		else if ("REFER".equals(method))
		{
			doRefer(req);
		}
		else if ("REGISTER".equals(method))
		{
			doRegister(req);
		}
		else if ("SUBSCRIBE".equals(method))
		{
			doSubscribe(req);
		}
		else if ("UPDATE".equals(method))
		{
			doUpdate(req);
		}
		else
		{
			processError("Unknow sip method error!");
		}
	}

	@Override
	public void processError(final String err)
	{

		doError(err);
	}

	@Override
	public void processInfo(final Response resp)
	{

		doResponse(resp);
	}

	/**
	 * 处理 INVITE SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doInvite(Request req);

	/**
	 * 处理 ACK SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doAck(Request req);

	/**
	 * 处理 BYE SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 * @param st
	 *            服务端事务
	 */
	protected abstract void doBye(Request req, ServerTransaction st);

	/**
	 * 处理 CANCEL SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doCancel(Request req);

	/**
	 * 处理 INFO SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doInfo(Request req);

	/**
	 * 处理 MESSAGE SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doMessage(Request req);

	/**
	 * 处理 NOTIFY SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doNotify(Request req);

	/**
	 * 处理 OPTIONS SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doOptions(Request req);

	/**
	 * 处理 PRACK SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doPrack(Request req);

	/**
	 * 处理 PUBLISH SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doPublish(Request req);

	/**
	 * 处理 REFER SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doRefer(Request req);

	/**
	 * 处理 REGISTER SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doRegister(Request req);

	/**
	 * 处理 SUBSCRIBE SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doSubscribe(Request req);

	/**
	 * 处理 UPDATE SIP 方法.
	 * <p>
	 * 
	 * @param req
	 *            请求
	 */
	protected abstract void doUpdate(Request req);

	/**
	 * 处理错误.
	 * <p>
	 * 
	 * @param err
	 *            错误
	 */
	protected abstract void doError(String err);

	/**
	 * 处理进度.
	 * <p>
	 * 
	 * @param resp
	 *            进度
	 */
	protected abstract void doResponse(Response resp);

	/**
	 * 发送 SIP 请求.
	 * <p>
	 * 
	 * @param add
	 *            目标地址
	 * @param fromName
	 *            From 名称
	 * @param method
	 *            SIP 方法
	 * @param message
	 *            消息
	 * @param tag
	 *            Tag
	 * @param Cseq
	 *            CSeq
	 * @param callId
	 *            Call ID
	 * @param contact
	 *            主机
	 * @throws InvalidArgumentException
	 * @throws SipException
	 * @throws ParseException
	 */
	public void sendRequest(final SipAddress add, final String fromName, final String method, final String message, final String tag, final long Cseq, final String callId, final String contact) throws ParseException,
			InvalidArgumentException, SipException
	{
		// sipLayer must be set through the constructor or setSipLayer first. The no-argument
		// constructor leaves it null, so this call would fail.
		sipLayer.sendRequest(add, fromName, method, message, tag, Cseq, callId, contact);
	}

	public void sendByeRequest(final SipAddress add, final String fromName, final String method, final String message, final SipTransaction trans) throws ParseException, InvalidArgumentException, SipException
	{
		sipLayer.sendByeRequest(add, fromName, method, message, DEFAULT_SEQ, trans);
	}

	/**
	 * Creates a fresh tag for each call and returns it so the caller can match later traffic.
	 * callId is passed as null and host is used as the contact.
	 */
	public String sendRequest(final SipAddress add, final String method, final String message, final String host) throws ParseException, InvalidArgumentException, SipException
	{
		final String tag = SipTransaction.createTag();
		sendRequest(add, null, method, message, tag, DEFAULT_SEQ, null, host);
		return tag;
	}

	/**
	 * Same as the overload above, but passes the caller's callId and fromName, and uses this
	 * endpoint's own host as the contact.
	 */
	public String sendRequest(final SipAddress add, final String fromName, final String method, final String message, final String callId) throws ParseException, InvalidArgumentException, SipException
	{
		final String tag = SipTransaction.createTag();
		sendRequest(add, fromName, method, message, tag, DEFAULT_SEQ, callId, sipLayer.getHost());
		return tag;
	}

	/**
	 * 发送 SIP Response.
	 * <p>
	 * 
	 * @param result
	 *            SIP 处理结果码
	 * @param strans
	 *            事务对象
	 * @param message
	 *            消息
	 */
	public void sendResponse(final int result, final SipTransaction strans, final String message)
	{
		sipLayer.sendResponse(result, strans, message);
	}

	/**
	 * @return 返回 SipLayer 对象.
	 */
	public SipLayer getSipLayer()
	{
		return sipLayer;
	}

	/**
	 * 设置 SipLayer 对象.
	 * <p>
	 * 
	 * @param sipLayer
	 */
	public void setSipLayer(final SipLayer sipLayer)
	{
		this.sipLayer = sipLayer;
	}

	/**
	 * Returns null for a code that was never stored or has already been removed with destory.
	 */
	public SipTransaction getSipTransaction(final String code)
	{
		return sipTransaction.get(code);
	}

	/**
	 * Transactions go into one static map shared by every SipHelper instance, keyed by the
	 * transaction's own code. A second transaction with the same code replaces the first. Entries
	 * stay until destory removes them.
	 */
	public SipTransaction creatSipTransaction(final Request request, final ServerTransaction transaction, final String tag)
	{
		final SipTransaction trans = SipTransaction.creatTransaction(request, transaction);
		sipTransaction.put(trans.getTransactionCode(), trans);
		return trans;
	}

	/**
	 * 销毁事务对象.
	 * <p>
	 * 
	 * @param code
	 *            事务代码
	 */
	public void destory(final String code)
	{
		// Removing a code that is not present does nothing.
		sipTransaction.remove(code);
	}
}
