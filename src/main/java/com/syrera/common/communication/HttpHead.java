/*
 * Holds the settings used to call an HTTP endpoint: the server URL, account number and password,
 * values that HttpUtil copies into request headers, extra headers, client and trust certificate
 * locations, and connect and socket timeouts. Most members are plain accessors. getIpAddress and
 * getPort re-parse serverAddress on every call instead of storing the parsed parts. getRequestID
 * is the only getter with a side effect: it creates and caches an ID when none is set.
 */
package com.syrera.common.communication;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报文接口配置参数基类
 * 
 */
public class HttpHead implements Serializable
{

	private static final long serialVersionUID = 657570244362328478L;

	/**
	 * Static, so it is not part of the serialized form; it is used only to log addresses that
	 * getIpAddress or getPort cannot parse.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpHead.class);

	/**
	 * 报文服务器地址
	 */
	private String serverAddress;

	/**
	 * 平台提供的账户编号
	 */
	private String serverAccountNo;

	/**
	 * 账户密码
	 */
	private String serverPassword;

	/**
	 * 报文接收的内容类型
	 */
	private String accept = "*/*";

	/**
	 * 报文传输的内容格式
	 */
	private String contentType = "application/json; charset=utf-8";

	/**
	 * 消费业务代码
	 */
	private String consumerCode;

	/**
	 * Stays null until getRequestID fills it or a caller sets it. Once filled it is reused, so set
	 * it to null or empty to get a new ID.
	 */
	private String requestID;

	private String sessionID;

	/**
	 * 特殊方法签名参数
	 */
	private String sign;

	private String accesskey;

	/**
	 * 请求时间戳
	 */
	private String timeStamp;

	/**
	 * Map<String, String>
	 */
	private Map<String, String> headers;

	/**
	 * Exposed as isHasCert() and setHasCert(), so the bean property name is hasCert.
	 */
	private boolean isHasCert;

	private String certPath;

	private String certPwd;

	private String trustCertPath;

	private String trustCertPwd;

	/**
	 * 单位是 ms
	 */
	private Integer connectionTimeout = 3000;

	/**
	 * Defaults to 10000; like connectionTimeout it is boxed, so the setter may store null.
	 */
	private Integer soTimeout = 10000;

	public String getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public String getServerAddress()
	{
		return serverAddress;
	}

	public void setServerAddress(String serverAddress)
	{
		this.serverAddress = serverAddress;
	}

	public String getServerAccountNo()
	{
		return serverAccountNo;
	}

	public void setServerAccountNo(String serverAccountNo)
	{
		this.serverAccountNo = serverAccountNo;
	}

	public String getServerPassword()
	{
		return serverPassword;
	}

	public void setServerPassword(String serverPassword)
	{
		this.serverPassword = serverPassword;
	}

	public String getIpAddress()
	{
		String host = null;
		URL aUrl = null;
		try
		{
			aUrl = new URL(serverAddress);
			host = aUrl.getHost();
		}
		catch (MalformedURLException e)
		{
			LOGGER.error("Error:", e);
		}
		if (null == host)
		{
			host = "";
		}
		return host;
	}

	public int getPort()
	{
		int port = -1;
		URL aUrl = null;
		try
		{
			aUrl = new URL(serverAddress);
			port = aUrl.getPort();
		}
		catch (MalformedURLException e)
		{
			LOGGER.error("Error:", e);
		}
		return port;
	}

	public String getAccept()
	{
		return accept;
	}

	public void setAccept(String accept)
	{
		this.accept = accept;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getConsumerCode()
	{
		return consumerCode;
	}

	public void setConsumerCode(String consumerCode)
	{
		this.consumerCode = consumerCode;
	}

	/**
	 * Lazily creates and stores an ID when the field is null or empty, so every later call and
	 * both HttpUtil header writers see the same value. With consumerCode "ABC" the result is
	 * "ABC-" followed by a UID string; with no consumerCode it is the UID string alone.
	 */
	public String getRequestID()
	{
		if (null == requestID || "".equals(requestID))
		{
			requestID = StringUtils.isEmpty(this.consumerCode) ? new UID().toString() : this.consumerCode.concat("-").concat(new UID().toString());
		}
		return requestID;
	}

	public void setRequestID(String requestID)
	{
		this.requestID = requestID;
	}

	public String getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}

	public String getSign()
	{
		return sign;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}

	public void setHeaders(Map<String, String> headers)
	{
		this.headers = headers;
	}

	public String getAccesskey()
	{
		return accesskey;
	}

	public void setAccesskey(String accesskey)
	{
		this.accesskey = accesskey;
	}

	public boolean isHasCert()
	{
		return isHasCert;
	}

	public void setHasCert(boolean isHasCert)
	{
		this.isHasCert = isHasCert;
	}

	public String getCertPath()
	{
		return certPath;
	}

	public void setCertPath(String certPath)
	{
		this.certPath = certPath;
	}

	public String getCertPwd()
	{
		return certPwd;
	}

	public void setCertPwd(String certPwd)
	{
		this.certPwd = certPwd;
	}

	public String getTrustCertPath()
	{
		return trustCertPath;
	}

	public void setTrustCertPath(String trustCertPath)
	{
		this.trustCertPath = trustCertPath;
	}

	public String getTrustCertPwd()
	{
		return trustCertPwd;
	}

	public void setTrustCertPwd(String trustCertPwd)
	{
		this.trustCertPwd = trustCertPwd;
	}

	public Integer getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public void setConnectionTimeout(Integer connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public Integer getSoTimeout()
	{
		return soTimeout;
	}

	public void setSoTimeout(Integer soTimeout)
	{
		this.soTimeout = soTimeout;
	}

	@Override
	public String toString()
	{
		// The password is always written as a fixed mask, and hasCert and the four certificate
		// fields are left out.
		StringBuilder sbf = new StringBuilder("HttpHead [serverAddress=");
		sbf.append(serverAddress);
		sbf.append(", serverAccountNo=");
		sbf.append(serverAccountNo);
		sbf.append(", serverPassword=");
		sbf.append("************");
		sbf.append(", accept=").append(accept);
		sbf.append(", contentType=").append(contentType);
		sbf.append(", consumerCode=").append(consumerCode);
		// Reads the field rather than getRequestID(), so printing never creates an ID and may show
		// null.
		sbf.append(", requestID=").append(requestID);
		sbf.append(", sessionID=").append(sessionID);
		sbf.append(", sign=").append(sign);
		sbf.append(", accesskey=").append(accesskey);
		sbf.append(", timeStamp=").append(timeStamp);
		sbf.append(", headers=").append(headers);
		sbf.append(", connectionTimeout=").append(connectionTimeout);
		sbf.append(", soTimeout=").append(soTimeout);
		return sbf.toString();
	}
}
