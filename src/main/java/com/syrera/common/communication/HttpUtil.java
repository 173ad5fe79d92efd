/*
 * Copies an HttpHead into the headers of an outgoing request, with one public overload for
 * HttpComponents HttpRequestBase and one for commons-httpclient HttpMethodBase. Each overload
 * writes the fixed fields first, then every entry of the HttpHead's extra headers map, through a
 * private helper that skips empty values. Headers are appended, never replaced, so an extra entry
 * named like a fixed header produces a second header of that name. Calling either overload may
 * assign a request ID to the HttpHead passed in.
 */
package com.syrera.common.communication;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.HttpRequestBase;

public final class HttpUtil
{

	private HttpUtil()
	{
	}

	private static final String SIGN = "sign";

	private static final String SESSION_ID = "sessionID";

	private static final String REQUEST_ID = "requestID";

	private static final String CONSUMER_CODE = "consumerCode";

	/**
	 * The account password travels under this header name, and the account number travels under
	 * ws.syscode.
	 */
	private static final String ACCESS_KEY = "ws.password";

	private static final String ACCESS_SYSCODE = "ws.syscode";

	private static final String CONTENT_TYPE = "Content-Type";

	private static final String TIMESTAMP = "timeStamp";

	private static final String HEAD_ACCEPT = "accept";

	private static final String ACCESSKEY = "accesskey";

	/**
	 * httpClient封装的方法都用的是HttpRequestBase类型
	 * 
	 * @param post
	 * @param serverInfo
	 */
	public static void httpHeadPreSetting(HttpRequestBase post, HttpHead serverInfo)
	{
		httpHeadPreSetting(post, CONTENT_TYPE, serverInfo.getContentType());
		httpHeadPreSetting(post, ACCESS_SYSCODE, serverInfo.getServerAccountNo());
		httpHeadPreSetting(post, ACCESS_KEY, serverInfo.getServerPassword());
		httpHeadPreSetting(post, CONSUMER_CODE, serverInfo.getConsumerCode());
		// getRequestID() generates and stores an ID on serverInfo if it has none, so later calls
		// with the same HttpHead reuse that ID.
		httpHeadPreSetting(post, REQUEST_ID, serverInfo.getRequestID());
		httpHeadPreSetting(post, SESSION_ID, serverInfo.getSessionID());
		httpHeadPreSetting(post, SIGN, serverInfo.getSign());
		httpHeadPreSetting(post, ACCESSKEY, serverInfo.getAccesskey());
		httpHeadPreSetting(post, HEAD_ACCEPT, serverInfo.getAccept());
		httpHeadPreSetting(post, TIMESTAMP, serverInfo.getTimeStamp());
		Map<String, String> headers = serverInfo.getHeaders();
		// MapUtils.isNotEmpty treats a null map as empty, so a missing headers map is skipped.
		if (MapUtils.isNotEmpty(headers))
		{
			Set<Map.Entry<String, String>> entries = headers.entrySet();
			for (Map.Entry<String, String> entry : entries)
			{
				httpHeadPreSetting(post, entry.getKey(), entry.getValue());
			}
		}
	}

	private static void httpHeadPreSetting(HttpRequestBase post, String key, String value)
	{
		// Null or empty values are not sent at all, and a null request is ignored quietly;
		// serverInfo itself must not be null.
		if (null != post && StringUtils.isNotEmpty(value))
		{
			post.addHeader(key, value);
		}
	}

	/**
	 * apache commons-httpclient封装的方法都用的是HttpMethod类型
	 * 
	 * @param postMethod
	 * @param serverInfo
	 */
	public static void httpHeadPreSetting(HttpMethodBase postMethod, HttpHead serverInfo)
	{
		httpHeadPreSetting(postMethod, CONTENT_TYPE, serverInfo.getContentType());
		httpHeadPreSetting(postMethod, ACCESS_SYSCODE, serverInfo.getServerAccountNo());
		httpHeadPreSetting(postMethod, ACCESS_KEY, serverInfo.getServerPassword());
		httpHeadPreSetting(postMethod, CONSUMER_CODE, serverInfo.getConsumerCode());
		httpHeadPreSetting(postMethod, REQUEST_ID, serverInfo.getRequestID());
		httpHeadPreSetting(postMethod, SESSION_ID, serverInfo.getSessionID());
		// Uses the same order as the HttpRequestBase overload, except that accesskey comes before
		// sign.
		httpHeadPreSetting(postMethod, ACCESSKEY, serverInfo.getAccesskey());
		httpHeadPreSetting(postMethod, SIGN, serverInfo.getSign());
		httpHeadPreSetting(postMethod, HEAD_ACCEPT, serverInfo.getAccept());
		httpHeadPreSetting(postMethod, TIMESTAMP, serverInfo.getTimeStamp());
		Map<String, String> headers = serverInfo.getHeaders();
		if (MapUtils.isNotEmpty(headers))
		{
			Set<Map.Entry<String, String>> entries = headers.entrySet();
			for (Map.Entry<String, String> entry : entries)
			{
				httpHeadPreSetting(postMethod, entry.getKey(), entry.getValue());
			}
		}
	}

	private static void httpHeadPreSetting(HttpMethodBase postMethod, String key, String value)
	{
		if (null != postMethod && StringUtils.isNotEmpty(value))
		{
			postMethod.addRequestHeader(key, value);
		}
	}

}
