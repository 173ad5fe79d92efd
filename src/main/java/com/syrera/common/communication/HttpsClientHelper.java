/*
 * Sends request data to a remote service over HTTP or HTTPS and returns the response body as text.
 * Most paths use Apache HttpComponents 4; a few use the older Commons HttpClient 3. Callers enter
 * through doRestService or doHttpsLogicRequest, which read the verb from an InterfaceBean and pass
 * the request to dispatcherTask. That method either calls a certificate-free variant or, when the
 * HttpHead asks for certificates, opens the key and trust store files and lends their streams to
 * the verb method. The HttpComponents paths call HttpClientHelper.init, build a client with
 * getHttpClient, set headers through HttpUtil.httpHeadPreSetting and, except for the GET and
 * download paths, read the result through dealwithResponse. The HttpHead is the state calls share:
 * saveCookie can write a session cookie back into its headers, and every request path releases its
 * connection in a finally block.
 */
package com.syrera.common.communication;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.syrera.common.exception.FrameException;
import com.syrera.common.exception.MessageCode;
import com.syrera.common.util.Args;
import com.syrera.common.util.DateUtils;
import com.syrera.common.util.JsonUtils;
import com.syrera.common.util.Resource;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kept final, with a private constructor and no mutable fields of its own. Every request carries
 * its settings in the HttpHead argument, so one shared instance can serve all callers.
 */
public final class HttpsClientHelper {
	/**
	 * Request values and response bodies are logged verbatim at debug level throughout, so turning
	 * on debug for this class writes full payloads to the log.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(HttpsClientHelper.class);
	/**
	 * Initial capacity for the builders that assemble URLs and error texts; they grow as needed,
	 * so this only sizes the first allocation.
	 */
	private static final int NUMBER_10 = 10;
	/**
	 * Initial size of the response text buffer, and the chunk size in bytes used when copying a
	 * download to a file.
	 */
	private static final int NUMBER_1024 = 1024;
	
	/**
	 * Separator between the status code and the reason phrase in every error text, giving output
	 * such as "404 , the detail is :Not Found".
	 */
	private static final String THE_DETAIL_IS = " , the detail is :";

	/**
	 * https
	 */
    private static final String HTTPS = "https";
    /**
     * POST
     */
    private static final String POST_METHOD = "POST";
    /**
     * GET
     */
    private static final String GET_METHOD = "GET";
    /**
     * PUT
     */
    private static final String PUT_METHOD = "PUT";
    /**
     * DELETE
     */
    private static final String DELETE_METHOD = "DELETE";
    /**
     * PATCH
     */
    private static final String PATCH_METHOD = "PATCH";

    /**
     * 判断是否记录cookie的请求头
     */
    public static final String SAVE_COOKIE = "SAVE_COOKIE";

    /**
     * 请求头cookie
     */
    public static final String COOKIE = "Cookie";
    
    /**
     * 构造函数
     */
    private HttpsClientHelper() {
    	
    }
    
    /**
     * 静态内部类
     *
     */
    private static final class LazyHolder {
    	/**
    	 * Holder idiom: the JVM initializes LazyHolder, and so creates INSTANCE, only when
    	 * getInstance first touches it. Class initialization runs once even when several threads
    	 * call getInstance at the same time.
    	 */
    	private static final HttpsClientHelper INSTANCE = new HttpsClientHelper();
    }
    
    /**
     * 获取HttpsClientHelper的实例
     * 
     * @return HttpsClientHelper的实例
     */
    public static HttpsClientHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * 上送Rest风格的请求方法
     * 
     * @param serverInfo
     *            主机地址
     * @param interUtil
     *            接口地址
     * @param paramsMap
     *            请求参数
     * @return 响应值，或者null
     * @throws FrameException
     *             框架异常
     */
    public String doRestService(HttpHead serverInfo, InterfaceBean interUtil, Map<String, String> paramsMap)
            throws FrameException {
        // The parameter map is turned into JSON object text before dispatch. For GET and DELETE
        // that text is later parsed back into query parameters; for POST, PUT and PATCH it is sent
        // as the request body.
        String jsonString = JsonUtils.getJosnFromObject(paramsMap); // 转换成字符串

        return doHttpsLogicRequest(serverInfo, interUtil, jsonString);
    }

    /**
     * Https方式请求，公共的入口处理
     * 
     * @param serverInfo
     *            httpHead对象
     * @param interf
     *            interfaceBean对象
     * @param jsonObj
     *            请求值<br>
     * @return 响应值，或者null
     * @throws FrameException
     *             框架异常
     * 
     */
    public String doHttpsLogicRequest(HttpHead serverInfo, InterfaceBean interf, String jsonObj) throws FrameException {
        try {
            String result = null;
            if (LOG.isDebugEnabled()) {
                LOG.debug("doHttpsLogicRequest, request api:" + interf.toString());
            }
            // A null or empty verb skips dispatch, and the method returns null without contacting
            // the server. A verb that matches no branch in dispatcherTask, such as OPTIONS, also
            // ends with null.
            String method = interf.getMethod();
            if (StringUtils.isNotEmpty(method)) {
                result = dispatcherTask(serverInfo, jsonObj, method);
            }
            return result;
        } catch (FrameException eh) {
            throw eh;
        } catch (Exception eh) {
            LOG.error(eh.toString(), eh);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, eh);
        }
    }

    /**
     * Https方式multipart请求，公共的入口处理<br>
     * 
     * @param serverInfo
     *            httpHead对象
     * @param interf
     *            interfaceBean对象
     * @param reqParam
     *            http请求参数
     * @return 响应值，或者null
     * @throws FrameException
     *             框架异常
     * 
     */
    public String doHttpsLogicmMultipartRequest(HttpHead serverInfo, InterfaceBean interf,
            Map<String, ContentBody> reqParam) throws FrameException {
        // Same control flow and exception mapping as doHttpsLogicRequest. The payload here is a
        // map of named multipart bodies, and it goes to the multipart dispatcherTask, which never
        // reads the certificate settings of the HttpHead.
        try {
            String result = null;
            if (LOG.isDebugEnabled()) {
                LOG.debug("doHttpsLogicRequest, request api:" + interf.toString());
            }
            String method = interf.getMethod();
            if (StringUtils.isNotEmpty(method)) {
                result = dispatcherTask(serverInfo, reqParam, method);
            }
            return result;
        } catch (FrameException eh) {
            throw eh;
        } catch (Exception eh) {
            LOG.error(eh.toString(), eh);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, eh);
        }
    }

  /**
   * 分发任务
   * 
   * @param serverInfo
   *            http header
   * @param jsonObj
   *            请求参数
   * @param method
   *            请求方式
   * @return 响应值，或者null
   * @throws IOException
   *             IO异常
   * @throws FrameException
   *             框架异常
   */
  private String dispatcherTask(HttpHead serverInfo, String jsonObj, String method)
      throws IOException, FrameException {
		String result = null;
		// isHasCert chooses between the two families. Without certificates, the client is built
		// from the address alone. With certificates, the key and trust store streams are opened
		// here and passed, with their passwords, to the chosen verb method.
		if (!serverInfo.isHasCert()) {
			if (POST_METHOD.equalsIgnoreCase(method)) {
				result = doPostHttpsRequestNoCerts(serverInfo, jsonObj);
			} else if (GET_METHOD.equalsIgnoreCase(method)) {
				result = doGetHttpsRequestNoCerts(serverInfo, jsonObj);
			} else if (PUT_METHOD.equalsIgnoreCase(method)) {
				result = doPutHttpsRequestNoCerts(serverInfo, jsonObj);
			}else if (DELETE_METHOD.equalsIgnoreCase(method)) {
				result = doDeleteHttpsRequestNoCerts(serverInfo, jsonObj);
			}else if (PATCH_METHOD.equalsIgnoreCase(method)) {
				result = doPatchHttpsRequestNoCerts(serverInfo, jsonObj);
			}
		} else {
			// 需要密钥
			InputStream certStream = null;
			InputStream trustCertStream = null;
			try {
				// 拿到keystore私钥文件
				String certPath = serverInfo.getCertPath();
				// A blank certificate path leaves certStream null. getHttpClient then falls back
				// to the plain enableSSL call, so the request goes out without a client key even
				// though hasCert is set. A blank trust path leaves trustCertStream null in the
				// same way. A path naming a missing file throws FileNotFoundException before any
				// request is built.
				if (StringUtils.isNotBlank(certPath)) {
					certStream = new FileInputStream(certPath);
				}

				String trustCertPath = serverInfo.getTrustCertPath();
				if (StringUtils.isNotBlank(trustCertPath)) {
					trustCertStream = new FileInputStream(trustCertPath);
				}

				// The files are opened before the verb is checked, so a verb that matches none of
				// the branches still opens and closes them and returns null.
				if (POST_METHOD.equalsIgnoreCase(method)) {
					result = doPostHttpsRequest(serverInfo, jsonObj, certStream, serverInfo.getCertPwd(),
							trustCertStream, serverInfo.getTrustCertPwd());
				} else if (GET_METHOD.equalsIgnoreCase(method)) {
					result = doGetHttpsRequest(serverInfo, jsonObj, certStream, serverInfo.getCertPwd(),
							trustCertStream, serverInfo.getTrustCertPwd());
				} else if (PUT_METHOD.equalsIgnoreCase(method)) {
					result = doPutHttpsRequest(serverInfo, jsonObj, certStream, serverInfo.getCertPwd(),
							trustCertStream, serverInfo.getTrustCertPwd());
				}else if (DELETE_METHOD.equalsIgnoreCase(method)) {
					result = doDeleteHttpsRequest(serverInfo, jsonObj, certStream, serverInfo.getCertPwd(),
							trustCertStream, serverInfo.getTrustCertPwd());
				} else if (PATCH_METHOD.equalsIgnoreCase(method)) {
					result = doPatchHttpsRequest(serverInfo, jsonObj, certStream, serverInfo.getCertPwd(),
							trustCertStream, serverInfo.getTrustCertPwd());
				}
			} finally {
				// The streams are closed here, not in the verb methods, because this method opened
				// them. closeInputStream ignores null and only logs a close failure, so a failure
				// on the first stream never stops the second from being closed.
				closeInputStream(certStream);
				closeInputStream(trustCertStream);
			}
		}
    return result;
  }

  /**
   * dispatcherTask<br>
   * 功能概述：分发任务。<br>
   * 
   * @param serverInfo
   *            http header
   * @param reqParam
   *            请求参数
   * @param method
   *            方式<br>
   * @return String
   * @throws IOException
   *             IO异常
   * @throws FrameException
   *             框架异常
   */
  private String dispatcherTask(HttpHead serverInfo, Map<String, ContentBody> reqParam,
                  String method) throws IOException, FrameException {
    String result = null;
    // Only POST sends a multipart request. For GET, PUT or any other verb the branches do nothing,
    // and null is returned.
    if (POST_METHOD.equalsIgnoreCase(method)) {
      result = doPostHttpsRequestNoCerts(serverInfo, reqParam);
    } else if (GET_METHOD.equalsIgnoreCase(method)) {
    } else if (PUT_METHOD.equalsIgnoreCase(method)) {
    }
    return result;
  }

    /**
     * 功能概述：执行Post方法，该方法使用post方法，同时对数据进行https协议加密<br>
     * 
     * @param serverInfo
     *            连接基本信息<br>
     * @param jsonObj
     *            要传给请求服务的数据<br>
     * @return 返回回应服务的数据<br>
     * @throws HttpException
     *             HttpException
     * @throws IOException
     *             IOException<br>
     */
    private String doPostHttpsRequest(HttpHead serverInfo, String jsonObj) throws HttpException, IOException {
        PostMethod postHttpMethod = null;
        try {
            // Commons HttpClient 3 variant of POST. httpsConfigure supplies a HostConfiguration
            // bound to the HttpHead's IP address and port, and the method is then run against that
            // configuration.
            HostConfiguration hostConfiguration = httpsConfigure(serverInfo);
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setContentCharset("UTF-8");
            postHttpMethod = new PostMethod(serverInfo.getServerAddress());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(postHttpMethod, serverInfo);

            // 准备http body
            postHttpMethod.setRequestBody(jsonObj);
            // 执行发送
            httpClient.executeMethod(hostConfiguration, postHttpMethod);
            String responseStr = null;
            // 对返回参数进行验证
            int statusCode = postHttpMethod.getStatusCode();
            // Only 200 and 201 return the body. Any other status is logged at debug level and
            // returns null instead of throwing, which differs from the HttpComponents paths where
            // such a status raises FrameException.
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                responseStr = postHttpMethod.getResponseBodyAsString();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("======responseStr=======" + responseStr);
                }
                return responseStr;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doPostHttpsRequest have an error :" + statusCode + THE_DETAIL_IS
                        + postHttpMethod.getStatusText());
            }
            return responseStr;
        } finally {
            // The static type PostMethod selects the HttpMethodBase overload of closeResource,
            // which releases the Commons connection.
            closeResource(postHttpMethod, null, null);
        }
    }

    /**
     * 方法概述:需要双向认证的Post方式请求
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            密钥流
     * @param mchID
     *            密钥秘钥
     * @return 响应信息
     * @throws FrameException
     *             系统异常<br>
     */
    public String doPostHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID)
            throws FrameException {
        // Passing null for the trust store means only the key store and its password reach
        // getHttpClient. The certificate overload of enableSSL is still used when certStream and
        // mchID are both non-null.
        return doPostHttpsRequest(serverInfo, objStr, certStream, mchID, null, null);
    }

    /**
     * 方法概述:双向认证的Post方式请求
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            密钥流
     * @param mchID
     *            密钥秘钥
     * @param trustCertStream
     *            信任证书
     * @param trustPassword
     *            信任秘钥
     * @return 响应信息
     * @throws FrameException
     *             系统异常<br>
     */
    public String doPostHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID,
            InputStream trustCertStream, String trustPassword) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPostHttpsRequestNoCerts request Value:" + objStr);
        }
        HttpPost postHttpMethod = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            // Every HttpComponents path calls init with the HttpHead timeouts immediately before
            // getHttpClient. A new verb method should keep the same order.
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            // mchID is used as the key store password. getHttpClient uses the certificate overload
            // of enableSSL only when both it and certStream are non-null; otherwise it falls back
            // to plain SSL setup for https addresses.
            DefaultHttpClient httpClient = getHttpClient(serverAddress, certStream, mchID, trustCertStream,
                    trustPassword);
            postHttpMethod = new HttpPost(serverAddress);

            // StringEntity encodes the text as UTF-8. setContentType then replaces the entity's
            // default text/plain type with the HttpHead value, so a value such as application/json
            // without a charset parameter no longer names UTF-8, although the bytes still are. A
            // null content type leaves the entity with no Content-Type at all.
            final StringEntity stringEntity = new StringEntity(objStr, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(postHttpMethod, serverInfo);

            postHttpMethod.setEntity(stringEntity);
            // The cookie is saved only after dealwithResponse returns normally. A response whose
            // status is neither 200 nor 201 throws first, so it never changes the HttpHead
            // headers.
            final String result = dealwithResponse(httpClient.execute(postHttpMethod), "doPostHttpsRequest");
            saveCookie(serverInfo, httpClient);
            return result;
        } catch (FrameException eh) {
            throw eh;
        } catch (Exception e) {
            LOG.error(e.toString(), e);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, e);
        } finally {
            // 释放资源
            closeResource(postHttpMethod, null, null);
        }
    }

    /**
     * 方法概述:需要双向认证的GET方式请求
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            密钥流
     * @param mchID
     *            密钥秘钥
     * @return 响应信息
     * @throws FrameException
     *             系统异常<br>
     */
    public String doGetHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID)
            throws FrameException {
        // Delegates with no trust store, exactly as the four-argument POST overload does.
        return doGetHttpsRequest(serverInfo, objStr, certStream, mchID, null, null);
    }

    /**
     * 方法概述:需要双向认证的GET方式请求
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @param certStream
     *            密钥流
     * @param mchID
     *            密钥秘钥
     * @param trustCertStream
     *            信任证书
     * @param trustPassword
     *            信任秘钥
     * @return 响应信息
     * @throws FrameException
     *             系统异常<br>
     */
    public String doGetHttpsRequest(HttpHead serverInfo, String jsonObj, InputStream certStream, String mchID,
            InputStream trustCertStream, String trustPassword) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doGetHttpsRequest request Value:" + jsonObj);
        }
        HttpGet getHttpMethod = null;
        BufferedReader br = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress, certStream, mchID, trustCertStream,
                    trustPassword);

            // GET never sends a body. The JSON text is parsed into name/value pairs by
            // getNameValuePairArray and appended to the address as a query string. Unparseable or
            // empty text yields no pairs and leaves the address as given.
            StringBuilder address = new StringBuilder(NUMBER_10);
            address.append(serverAddress);
            final NameValuePair[] nameValuePairs = getNameValuePairArray(jsonObj);
            if (null != nameValuePairs && nameValuePairs.length > 0) {
                address.append("?");
            }
            if (null != nameValuePairs) {
                for (NameValuePair nameValuePair : nameValuePairs) {
                    address.append(URLEncoder.encode(nameValuePair.getName(), StandardCharsets.UTF_8)).append("=")
                            .append(URLEncoder.encode(nameValuePair.getValue(), StandardCharsets.UTF_8)).append("&");
                }
            }
            // Each pair is written URL-encoded as name=value& and the last '&' is then removed.
            // {"a":1,"b":"x"} becomes ?a=1&b=x, in the parsed map's order. With no pairs the
            // address stays as given.
            if (address.charAt(address.length() - 1) == '&') {
                address.deleteCharAt(address.length() - 1);
            }

            getHttpMethod = new HttpGet(address.toString());
            HttpUtil.httpHeadPreSetting(getHttpMethod, serverInfo);

            final HttpResponse response = httpClient.execute(getHttpMethod);
            // The whole body is read before the status is checked, so the error text below can
            // include it. A response that has no entity fails here with a NullPointerException,
            // which the catch below wraps.
            br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder outputBuffer = new StringBuilder(NUMBER_1024);
            String output;
            while ((output = br.readLine()) != null) {
                outputBuffer.append(output);
            }

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 and 201, including other 2xx codes, builds the same
            // message layout that exitOperation produces for the other verbs.
            if (HttpStatus.SC_OK != statusCode && HttpStatus.SC_CREATED != statusCode) {
                StringBuilder sbf = new StringBuilder(NUMBER_10);
                sbf.append("doGetHttpsRequest have an error :");
                sbf.append(statusCode);
                sbf.append(THE_DETAIL_IS);
                sbf.append(response.getStatusLine().getReasonPhrase());
                sbf.append(", the description is [");
                sbf.append(outputBuffer.toString());
                sbf.append("]");
                if (LOG.isDebugEnabled()) {
                    LOG.debug(sbf.toString());
                }
                throw new FrameException(MessageCode.HTTP_SERVER_RESPONSE_EXCEPTION, sbf.toString());
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doGetHttpsRequest returnValue:" + outputBuffer.toString());
            }
            return outputBuffer.toString();

        } catch (Exception e) {
            LOG.error(e.toString(), e);
            throw new FrameException(MessageCode.HTTP_SERVER_RESPONSE_EXCEPTION, e);
        } finally {
            // 释放资源
            if (null != br) {
                try {
                    // Because this throw sits in a finally block, a failure to close the reader
                    // replaces whatever the try block returned or threw with the new
                    // FrameException.
                    br.close();
                } catch (IOException e) {
                    throw new FrameException(MessageCode.HTTP_SERVER_RESPONSE_EXCEPTION, e);
                }
            }
            closeResource(getHttpMethod, null, null);
        }
    }

    /**
     * doPostHttpsRequestNoCerts<br>
     * 功能概述：上传文件。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param reqParam
     *            请求参数
     * @return String
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    private String doPostHttpsRequestNoCerts(HttpHead serverInfo, Map<String, ContentBody> reqParam) throws IOException,
            FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPostHttpsRequestNoCerts request Value:" + reqParam);
        }
        HttpPost postHttpMethod = null;
        try {

            // This multipart path does not call getServerAddress. The target URL and the multipart
            // boundary both come from the HttpHead headers map, under the keys serverAddress and
            // boundary. That map must be present, or getHeaders().get throws a
            // NullPointerException, and it must hold the address.
            final Map<String, String> extendHeader = serverInfo.getHeaders();
            final String serverAddress = extendHeader.get("serverAddress");
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            postHttpMethod = new HttpPost(serverAddress);

            final String boundary = extendHeader.get("boundary");
            // The part headers are written with the JVM default charset, not UTF-8, so non-ASCII
            // part or file names depend on the platform setting. When the headers map has no
            // boundary entry, MultipartEntity generates its own boundary.
            final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary,
                    Charset.defaultCharset());
            // Parts are added in the map's iteration order. A LinkedHashMap therefore keeps the
            // caller's order on the wire, while a HashMap gives no fixed order.
            for (Map.Entry<String, ContentBody> param : reqParam.entrySet()) {
                reqEntity.addPart(param.getKey(), param.getValue());
            }

            // 准备http Header
            HttpUtil.httpHeadPreSetting(postHttpMethod, serverInfo);

            postHttpMethod.setEntity(reqEntity);
            final String result = dealwithResponse(httpClient.execute(postHttpMethod), "doPostHttpsRequestNoCerts");
            // As with the JSON POST, a successful upload can store JSESSIONID into the HttpHead
            // when the SAVE_COOKIE header is set to true.
            saveCookie(serverInfo, httpClient);

            return result;
        } finally {
            closeResource(postHttpMethod, null, null);
        }
    }

    /**
     * doPostHttpsRequestNoCerts<br>
     * 功能概述：无需双向认证的Post方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @return String
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    private String doPostHttpsRequestNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPostHttpsRequestNoCerts request Value:" + jsonObj);
        }
        HttpPost postHttpMethod = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            // Without certificates, getHttpClient sets up SSL only for addresses that begin with
            // https; plain http addresses go out as they are.
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            postHttpMethod = new HttpPost(serverAddress);

            final StringEntity stringEntity = new StringEntity(jsonObj, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(postHttpMethod, serverInfo);

            postHttpMethod.setEntity(stringEntity);
            // Errors are not wrapped in this private method. They reach doHttpsLogicRequest, which
            // rethrows FrameException and wraps everything else.
            final String result = dealwithResponse(httpClient.execute(postHttpMethod), "doPostHttpsRequestNoCerts");
            saveCookie(serverInfo, httpClient);

            return result;
        } finally {
            // 释放资源
            closeResource(postHttpMethod, null, null);
        }
    }

    /**
     * saveCookie<br>
     * 功能概述：请求头要求时，把JSESSIONID保存到Cookie请求头。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param httpClient
     *            DefaultHttpClient
     */
    private void saveCookie(HttpHead serverInfo, DefaultHttpClient httpClient) {
        final Map<String, String> headers = serverInfo.getHeaders();
        // The switch is the SAVE_COOKIE entry of the HttpHead headers map, and it must equal
        // exactly the lowercase string true. TRUE, any other value or a null map leaves the
        // headers untouched.
        if (null != headers && "true".equals(headers.get(SAVE_COOKIE))) {
            // Cookies are read from the store of the client object that just executed the request.
            CookieStore cookieStore = httpClient.getCookieStore();
            final List<Cookie> cookies = cookieStore.getCookies();
            String JSESSIONID = null;
            // The name match is case-sensitive. Each cookie named JSESSIONID overwrites the Cookie
            // entry, so when the store holds several, for example for different paths, the last
            // one in list order wins. An earlier Cookie value such as a=1 is replaced by
            // JSESSIONID=<value>, not extended.
            for (int i = 0; i < cookies.size(); i++) {
                if (cookies.get(i).getName().equals("JSESSIONID")) {
                    JSESSIONID = cookies.get(i).getValue();
                    headers.put(COOKIE, "JSESSIONID=" + JSESSIONID);
                    // setHeaders stores the updated map on the HttpHead, so a later request built
                    // from the same HttpHead finds the Cookie entry among its headers.
                    serverInfo.setHeaders(headers);
                }
            }
        }
    }

    /**
     * doPostBasicHttpNoCerts<br>
     * 功能概述：无需双向认证的Post方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求值
     * @return String
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    public String doPostBasicHttpNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPostBasicHttpNoCerts request Value:" + jsonObj);
        }
        HttpPost httpPost = null;
        try {
            // Unlike doPostHttpsRequestNoCerts, the body is a raw byte entity with no entity
            // Content-Type, so any content type must come from the headers that HttpUtil sets. No
            // cookie is saved afterwards.
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            httpPost = new HttpPost(serverAddress);
            setHttpPost(serverInfo, jsonObj, httpPost, "UTF-8");

            return dealwithResponse(httpClient.execute(httpPost), "doPostBasicHttpNoCerts");
        } finally {
            // 释放资源
            closeResource(httpPost, null, null);
        }
    }

    /**
     * A null or empty charsetName falls back to UTF-8. An unknown name makes getBytes throw
     * UnsupportedEncodingException before anything is sent. The response is still decoded as UTF-8
     * by dealwithResponse, whatever charset the request used.
     */
    public String doPostBasicHttpNoCerts(HttpHead serverInfo, String jsonObj, String charsetName) throws IOException,
            FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPostBasicHttpNoCerts request Value:" + jsonObj);
        }
        HttpPost httpPost = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            httpPost = new HttpPost(serverAddress);
            String charsetNameTmp = "UTF-8";
            if (StringUtils.isNotEmpty(charsetName)) {
                charsetNameTmp = charsetName;
            }
            setHttpPost(serverInfo, jsonObj, httpPost, charsetNameTmp);

            return dealwithResponse(httpClient.execute(httpPost), "doPostBasicHttpNoCerts");
        } finally {
            // 释放资源
            closeResource(httpPost, null, null);
        }
    }

    /**
     * Encodes the body once and sets the content length to the byte count, not the character
     * count. {"a":"é"} is 9 characters, 10 bytes in UTF-8 and 9 bytes in ISO-8859-1. The entity
     * wraps a single-use stream, so its content cannot be replayed for a second send.
     */
    private void setHttpPost(HttpHead serverInfo, String jsonObj, HttpPost httpPost, String charsetName)
            throws UnsupportedEncodingException {
        final BasicHttpEntity requestBody = new BasicHttpEntity();
        final byte[] bytes = jsonObj.getBytes(charsetName);
        requestBody.setContent(new ByteArrayInputStream(bytes));
        requestBody.setContentLength(bytes.length);
        // 准备http Header
        HttpUtil.httpHeadPreSetting(httpPost, serverInfo);
        httpPost.setEntity(requestBody);
    }

    private DefaultHttpClient getHttpClient(String serverAddress) {
        DefaultHttpClient httpClient = HttpClientHelper.getDefaultHttpClient("UTF-8");
        if (serverAddress.startsWith(HTTPS)) {
            // 通过https传输
            String port = getServerPort(serverAddress);
            HttpClientHelper.enableSSL(httpClient, port);
        }
        return httpClient;
    }

    /**
     * With certificates, the key store stream and its password must both be non-null to use the
     * certificate overload. If either is missing, the trust store arguments are ignored and setup
     * matches the one-argument getHttpClient. Addresses that do not start with https ignore all
     * certificate arguments.
     */
    private DefaultHttpClient getHttpClient(String serverAddress, InputStream certStream, String password,
            InputStream trustCertStream, String trustPassword) {
        DefaultHttpClient httpClient = HttpClientHelper.getDefaultHttpClient("UTF-8");
        if (serverAddress.startsWith(HTTPS)) {
            // 通过https传输
            String port = getServerPort(serverAddress);
            if (null != certStream && null != password) {
                HttpClientHelper.enableSSL(httpClient, port, certStream, password, trustCertStream, trustPassword);
            } else {
                HttpClientHelper.enableSSL(httpClient, port);
            }
        }
        return httpClient;
    }

    private String getServerPort(String serverAddress) {
        final String[] servers = serverAddress.split(":");
        String port = null;
        if (servers.length >= 3) {
            port = servers[2];
            int index = servers[2].indexOf("/");
            if (index > -1) {
                port = servers[2].substring(0, index);
            }
        }
        return port;
    }

    /**
     * Reads the whole body before looking at the status, so an error body can go into the
     * exception text. readLine drops line breaks, so "a\nb" comes back as "ab". The body is always
     * decoded as UTF-8, whatever charset the server declares. Only 200 and 201 count as success;
     * every other status, including other 2xx codes, throws HTTP_SERVER_RESPONSE_EXCEPTION.
     */
    private String dealwithResponse(HttpResponse response, String methodName) throws IOException, FrameException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),
                    "UTF-8"));
            StringBuilder outputBuffer = new StringBuilder();
            String output;
            while ((output = bufferedReader.readLine()) != null) {
                outputBuffer.append(output);
            }
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != statusCode && HttpStatus.SC_CREATED != statusCode) {
                // exitOperation only formats and logs the text. The throw that follows carries the
                // status, reason and body in the message of HTTP_SERVER_RESPONSE_EXCEPTION.
                String logSBF = exitOperation(response, outputBuffer, methodName);
                throw new FrameException(MessageCode.HTTP_SERVER_RESPONSE_EXCEPTION, logSBF);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(methodName + " returnValue:" + outputBuffer.toString());
            }
            return outputBuffer.toString();
        } finally {
            if (null != bufferedReader) {
                // Closing the reader also closes the entity's content stream, on both the success
                // and the error path, before the caller's finally block releases the connection.
                bufferedReader.close();
            }
        }
    }

    /**
     * doPutHttpsRequestNoCerts<br>
     * 功能概述：HTTP PUT方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @return json字符串
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    private String doPutHttpsRequestNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPutHttpsRequestNoCerts request Value:" + jsonObj);
        }
        HttpPut putRequest = null;
        try {

            // Same shape as the JSON POST without certificates: UTF-8 body with the HttpHead
            // content type, the result read through dealwithResponse. No cookie is saved
            // afterwards.
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            putRequest = new HttpPut(serverAddress);

            final StringEntity stringEntity = new StringEntity(jsonObj, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(putRequest, serverInfo);
            putRequest.setEntity(stringEntity);
            return dealwithResponse(httpClient.execute(putRequest), "doPutHttpsRequestNoCerts");
        } finally {
            closeResource(putRequest, null, null);
        }
    }

    /**
     * doPutHttpsRequest<br>
     * 功能概述：HTTP PUT方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            证书
     * @param mchID
     *            证书密码
     * @param trustCertStream
     *            信任证书
     * @param trustPassword
     *            信任密钥
     * @return 响应信息
     * @throws FrameException
     *             框架异常<br>
     */
    public String doPutHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID,
            InputStream trustCertStream, String trustPassword) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPutHttpsRequest request Value:" + objStr);
        }
        HttpPut putRequest = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress, certStream, mchID, trustCertStream,
                    trustPassword);
            putRequest = new HttpPut(serverAddress);
            final StringEntity stringEntity = new StringEntity(objStr, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(putRequest, serverInfo);

            putRequest.setEntity(stringEntity);
            return dealwithResponse(httpClient.execute(putRequest), "doPutHttpsRequestNoCerts");
        } catch (FrameException e) {
            throw e;
        } catch (Exception e) {
            LOG.error(e.toString(), e);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, e);
        } finally {
            closeResource(putRequest, null, null);
        }
    }
    
    
    /**
     * doDeleteHttpsRequest<br>
     * 功能概述：HTTP DELETE方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            证书
     * @param mchID
     *            证书密码
     * @param trustCertStream
     *            信任证书
     * @param trustPassword
     *            信任密钥
     * @return 响应信息
     * @throws FrameException
     *             框架异常<br>
     */
    public String doDeleteHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID,
            InputStream trustCertStream, String trustPassword) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPutHttpsRequest request Value:" + objStr);
        }
        HttpDelete request = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress, certStream, mchID, trustCertStream,
                    trustPassword);
            request = new HttpDelete(dealwithParams(serverAddress, objStr));
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);
            return dealwithResponse(httpClient.execute(request), "doDeleteHttpsRequest");
        } catch (FrameException e) {
            throw e;
        } catch (Exception e) {
            LOG.error(e.toString(), e);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, e);
        } finally {
            closeResource(request, null, null);
        }
    }
    
    
    
    /**
     * doPatchHttpsRequest<br>
     * 功能概述：HTTP PATCH方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param objStr
     *            请求信息
     * @param certStream
     *            证书
     * @param mchID
     *            证书密码
     * @param trustCertStream
     *            信任证书
     * @param trustPassword
     *            信任密钥
     * @return 响应信息
     * @throws FrameException
     *             框架异常<br>
     */
    public String doPatchHttpsRequest(HttpHead serverInfo, String objStr, InputStream certStream, String mchID,
            InputStream trustCertStream, String trustPassword) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPutHttpsRequest request Value:" + objStr);
        }
        HttpPatch request = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress, certStream, mchID, trustCertStream,
                    trustPassword);
            // PATCH carries the JSON text as its body with the HttpHead content type, in the same
            // way as POST and PUT.
            request = new HttpPatch(serverAddress);
            final StringEntity stringEntity = new StringEntity(objStr, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);

            request.setEntity(stringEntity);
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);
            return dealwithResponse(httpClient.execute(request), "doPatchHttpsRequestNoCerts");
        } catch (FrameException e) {
            throw e;
        } catch (Exception e) {
            LOG.error(e.toString(), e);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, e);
        } finally {
            closeResource(request, null, null);
        }
    }
    
    /**
     * doDeleteHttpsRequestNoCerts<br>
     * 功能概述：HTTP DELETE方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @return json字符串
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    public String doDeleteHttpsRequestNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPutHttpsRequestNoCerts request Value:" + jsonObj);
        }
        HttpDelete request = null;
        try {

            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            // Uses the same query-string conversion as the certificate DELETE. An empty jsonObj
            // leaves the address untouched.
            request = new HttpDelete(dealwithParams(serverAddress, jsonObj));
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);
            return dealwithResponse(httpClient.execute(request), "doDeleteHttpsRequestNoCerts");
        } finally {
            closeResource(request, null, null);
        }
    }

    /**
     * Builds the same query as the GET methods, but returns serverAddress unchanged at once for a
     * null or empty jsonObj, without parsing. Text that fails to parse also leaves the address
     * unchanged, because getNameValuePairArray logs the failure and yields no pairs. Values go
     * through String.valueOf, so {"a":null} becomes ?a=null. URLEncoder turns spaces into plus
     * signs, so {"q":"a b"} becomes ?q=a+b.
     */
    private String dealwithParams(String serverAddress, String jsonObj) {
        if (StringUtils.isEmpty(jsonObj)) {
            return serverAddress;
        }
        StringBuilder address = new StringBuilder(NUMBER_10);
        address.append(serverAddress);
        final NameValuePair[] nameValuePairs = getNameValuePairArray(jsonObj);
        if (null != nameValuePairs && nameValuePairs.length > 0) {
            address.append("?");
        }
        if (null != nameValuePairs) {
            for (NameValuePair nameValuePair : nameValuePairs) {
                address.append(URLEncoder.encode(nameValuePair.getName(), StandardCharsets.UTF_8)).append("=")
                        .append(URLEncoder.encode(nameValuePair.getValue(), StandardCharsets.UTF_8)).append("&");
            }
        }
        if (address.charAt(address.length() - 1) == '&') {
            address.deleteCharAt(address.length() - 1);
        }
        return address.toString();
    }

    /**
     * doPatchHttpsRequestNoCerts<br>
     * 功能概述：HTTP PATCH方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @return json字符串
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    private String doPatchHttpsRequestNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doPatchHttpsRequestNoCerts request Value:" + jsonObj);
        }
        HttpPatch request = null;
        try {

            // Errors are not wrapped in this private method. They reach doHttpsLogicRequest, which
            // rethrows FrameException and wraps every other exception as HTTP_SERVER_EXCEPTION.
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);
            request = new HttpPatch(serverAddress);

            final StringEntity stringEntity = new StringEntity(jsonObj, "UTF-8");
            stringEntity.setContentType(serverInfo.getContentType());
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);
            request.setEntity(stringEntity);
            // 准备http Header
            HttpUtil.httpHeadPreSetting(request, serverInfo);
            return dealwithResponse(httpClient.execute(request), "doPatchHttpsRequestNoCerts");
        } finally {
            closeResource(request, null, null);
        }
    }

    /**
     * exitOperation<br>
     * 功能概述：对错误信息和显示信息整理。<br>
     * 
     * @param response
     *            HttpResponse
     * @param outputBuffer
     *            错误信息
     * @param methodName
     *            发生错误的方法名<br>
     * @return the detail information about error
     * @throws FrameException
     *             框架异常
     */
    private String exitOperation(HttpResponse response, StringBuilder outputBuffer, String methodName)
            throws FrameException {
        // With methodName doPostHttpsRequest, status 404 and body {"err":1}, the result reads:
        // doPostHttpsRequest have an error :404 , the detail is :Not Found, the description is
        // [{"err":1}]. Line breaks in the body are already gone because it was read line by line.
        StringBuilder sbf = new StringBuilder(methodName);
        sbf.append(" have an error :");
        sbf.append(response.getStatusLine().getStatusCode());
        sbf.append(THE_DETAIL_IS);
        sbf.append(response.getStatusLine().getReasonPhrase());
        sbf.append(", the description is [");
        sbf.append(outputBuffer.toString());
        sbf.append("]");
        if (LOG.isDebugEnabled()) {
            LOG.debug(sbf.toString());
        }
        return sbf.toString();
    }

    /**
     * getNameValuePairArray<br>
     * 功能概述：请求参数map转换为NameValuePair数组。<br>
     * 
     * @param objJson
     *            请求参数<br>
     * @return NameValuePair 数组
     */
    private NameValuePair[] getNameValuePairArray(String objJson) {
        // Never returns null. Null or empty input, an empty JSON object and text that fails to
        // parse all give a zero-length array, and parse failures are logged rather than thrown.
        // The Gson TypeToken only supplies the Map<String, Object> target type that fastjson
        // parses into.
        try {
            if (StringUtils.isNotEmpty(objJson)) {
                final Map<String, Object> model = JSON.parseObject(objJson,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                if (null != model && !model.isEmpty()) {
                    return doMapConvertToArray(model);
                }
            }
        } catch (Exception e) {
            LOG.error("parse the parameter failure. objJson:" + objJson, e);
        }
        return new NameValuePair[0];
    }

    /**
     * Copies the entries into an array sized to the map, in the map's iteration order, and turns
     * each value into text with String.valueOf, so a JSON null value becomes the text null. A null
     * or empty map returns null instead of an empty array.
     */
    private NameValuePair[] doMapConvertToArray(Map<String, Object> model) {
        NameValuePair[] namePairArray = null;
        if (null != model && !model.isEmpty()) {
            namePairArray = new NameValuePair[model.size()];
            final Iterator<Map.Entry<String, Object>> its = model.entrySet().iterator();
            int i = 0;
            while (its.hasNext()) {
                final Map.Entry<String, Object> entry = its.next();
                namePairArray[i] = new NameValuePair(entry.getKey(), String.valueOf(entry.getValue()));
                i++;
            }
            return namePairArray;
        }
        return namePairArray;
    }

    /**
     * 功能概述：执行https get请求<br>
     * 
     * @param serverInfo
     *            http header
     * @param jsonObj
     *            请求参数<br>
     * @return 返回 get请求的取得结果.
     * @throws HttpException
     *             HttpException
     * @throws IOException
     *             IOException
     */
    private String doGetHttpsRequest(HttpHead serverInfo, String jsonObj) throws HttpException, IOException {
        // Commons HttpClient 3 version of GET. setQueryString form-encodes the pairs and replaces
        // any query string already on the address. A status other than 200 or 201 returns null
        // instead of throwing.
        GetMethod getHttpMethod = null;
        try {
            HostConfiguration hostConfiguration = httpsConfigure(serverInfo);
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setContentCharset("UTF-8");
            // 设置请求方式
            getHttpMethod = new GetMethod(serverInfo.getServerAddress());
            final NameValuePair[] nameValuePair = getNameValuePairArray(jsonObj);
            HttpUtil.httpHeadPreSetting(getHttpMethod, serverInfo);
            getHttpMethod.setQueryString(nameValuePair);
            // 发送请求
            httpClient.executeMethod(hostConfiguration, getHttpMethod);
            int statusCode = getHttpMethod.getStatusCode();
            if (LOG.isDebugEnabled()) {
                LOG.debug("getHttpMethod.getStatusCode()==》" + statusCode);
            }
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                String resultString = getHttpMethod.getResponseBodyAsString();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("===resultString==》" + resultString);
                }
                return resultString;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doGetHttpsRequest have an error :" + statusCode + THE_DETAIL_IS
                        + getHttpMethod.getStatusText());
            }
            return null;
        } finally {
            // 释放资源
            closeResource(getHttpMethod, null, null);
        }
    }

    /**
     * doGetHttpsRequestNoCerts<br>
     * 功能概述：无需双向认证的Get方式请求。<br>
     * 
     * @param serverInfo
     *            httpHead
     * @param jsonObj
     *            请求信息
     * @return String
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    private String doGetHttpsRequestNoCerts(HttpHead serverInfo, String jsonObj) throws IOException, FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doGetHttpsRequestNoCerts request Value:" + jsonObj);
        }
        HttpGet getHttpMethod = null;
        BufferedReader br = null;
        try {
            // Builds the query and reads the response like the certificate GET, but wraps nothing.
            // A status error throws HTTP_SERVER_RESPONSE_EXCEPTION directly, and IOExceptions,
            // including one from closing the reader, propagate to doHttpsLogicRequest.
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);

            StringBuilder address = new StringBuilder(NUMBER_10);
            address.append(serverAddress);
            final NameValuePair[] nameValuePairs = getNameValuePairArray(jsonObj);
            if (null != nameValuePairs && nameValuePairs.length > 0) {
                address.append("?");
            }
            if (null != nameValuePairs) {
                for (NameValuePair nameValuePair : nameValuePairs) {
                    address.append(URLEncoder.encode(nameValuePair.getName(), StandardCharsets.UTF_8)).append("=")
                            .append(URLEncoder.encode(nameValuePair.getValue(), StandardCharsets.UTF_8)).append("&");
                }
            }
            if (address.charAt(address.length() - 1) == '&') {
                address.deleteCharAt(address.length() - 1);
            }

            getHttpMethod = new HttpGet(address.toString());
            HttpUtil.httpHeadPreSetting(getHttpMethod, serverInfo);
            final HttpResponse response = httpClient.execute(getHttpMethod);
            br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder outputBuffer = new StringBuilder(NUMBER_1024);
            String output;
            while ((output = br.readLine()) != null) {
                outputBuffer.append(output);
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK != statusCode && HttpStatus.SC_CREATED != statusCode) {
                StringBuilder sbf = new StringBuilder(NUMBER_10);
                sbf.append("doGetHttpsRequestNoCerts have an error :");
                sbf.append(statusCode);
                sbf.append(THE_DETAIL_IS);
                sbf.append(response.getStatusLine().getReasonPhrase());
                sbf.append(", the description is [");
                sbf.append(outputBuffer.toString());
                sbf.append("]");
                if (LOG.isDebugEnabled()) {
                    LOG.debug(sbf.toString());
                }
                throw new FrameException(MessageCode.HTTP_SERVER_RESPONSE_EXCEPTION, sbf.toString());
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doGetHttpsRequestNoCerts returnValue:" + outputBuffer.toString());
            }
            return outputBuffer.toString();
        } finally {
            // 释放资源
            if (null != br) {
                br.close();
            }
            closeResource(getHttpMethod, null, null);
        }

    }

    /**
     * 功能概述：执行Put方法，该方法使用put方法<br>
     * 
     * @param serverInfo
     *            header<br>
     * @param jsonObj
     *            上传数据<br>
     * @return 请求服务的返回数据.
     * @throws HttpException
     *             HttpException
     * @throws IOException
     *             IOException
     */
    private String doPutHttpsRequest(HttpHead serverInfo, String jsonObj) throws HttpException, IOException {
        PutMethod putHttpMethod = null;
        try {
            // Reads the whole body before checking the status, so the response is consumed on both
            // outcomes. A status other than 200 or 201 is logged at debug level and returns null.
            final HttpClient httpClient = new HttpClient();
            httpClient.getParams().setContentCharset("UTF-8");

            // 拿到配置
            HostConfiguration hostConfiguration = httpsConfigure(serverInfo);

            putHttpMethod = new PutMethod(serverInfo.getServerAddress());
            HttpUtil.httpHeadPreSetting(putHttpMethod, serverInfo);
            putHttpMethod.setRequestBody(jsonObj);

            // 执行发送 （发送） hostConfiguration
            httpClient.executeMethod(hostConfiguration, putHttpMethod);
            String resultString = putHttpMethod.getResponseBodyAsString();
            int statusCode = putHttpMethod.getStatusCode();
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("===resultString==》" + resultString);
                }
                return resultString;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doPutHttpsRequest have an error :" + statusCode + THE_DETAIL_IS
                        + putHttpMethod.getStatusText());
            }
            return null;
        } finally {
            closeResource(putHttpMethod, null, null);
        }
    }

    /**
     * 功能概述：初始化连接<br>
     * 
     * @param serverInfo
     *            连接基本信息<br>
     * @return hostConfiguration
     */
    private HostConfiguration httpsConfigure(HttpHead serverInfo) {
        // Protocol.registerProtocol writes to a JVM-wide registry, so each call replaces the https
        // protocol for every Commons HttpClient user in the process, not only this request. The
        // returned HostConfiguration targets the HttpHead's IP address and port with that
        // protocol; DEFAULT_443 is used only as the protocol's default port.
        Protocol httpsProtocol = new Protocol(HttpsClientHelper.HTTPS, new SSLProtocolSocketFactory(),
                HttpClientHelper.DEFAULT_443);
        Protocol.registerProtocol(HttpsClientHelper.HTTPS, httpsProtocol);
        HostConfiguration hostConfiguration = new HostConfiguration();
        hostConfiguration.setHost(serverInfo.getIpAddress(), serverInfo.getPort(), httpsProtocol);
        return hostConfiguration;
    }

    /**
     * 功能概述：执行文件下载 https get请求<br>
     * 
     * @param serverInfo
     *            http header
     * @param interf
     *            接口信息
     * @param downLoadUrl
     *            下载文件路径
     * @param newFileName
     *            下载后的文件名<br>
     * @return true or false
     * @throws HttpException
     *             HttpException
     * @throws IOException
     *             IOException
     */

    public boolean doGetHttpsDownloadRequest(HttpHead serverInfo, InterfaceBean interf, String downLoadUrl,
            String newFileName) throws HttpException, IOException {
        GetMethod getHttpMethod = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HostConfiguration hostConfiguration = httpsConfigure(serverInfo);
            HttpClient httpClient = new HttpClient();
            httpClient.getParams().setContentCharset("UTF-8");
            String fileUrl = serverInfo.getServerAddress() + interf.getApi() + "?filepath=";
            String url = fileUrl + StringUtils.replace(downLoadUrl, "\\", "/");
            // 设置请求方式
            getHttpMethod = new GetMethod(url);
            // Content-Disposition is sent as a request header that carries newFileName. The same
            // name is also the local file the body is written to.
            getHttpMethod.addRequestHeader("Content-Disposition", "attachment;filename=" + newFileName);
            HttpUtil.httpHeadPreSetting(getHttpMethod, serverInfo);
            // 发送请求
            httpClient.executeMethod(hostConfiguration, getHttpMethod);
            int statusCode = getHttpMethod.getStatusCode();
            if (LOG.isDebugEnabled()) {
                LOG.debug("getHttpMethod.getStatusCode()==》" + statusCode);
            }
            // On 200 or 201 the body is streamed to newFileName in 1024-byte chunks, creating or
            // overwriting the file; a relative name resolves against the working directory. Any
            // other status returns false and creates no file.
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                in = getHttpMethod.getResponseBodyAsStream();
                out = new FileOutputStream(new File(newFileName));
                byte[] b = new byte[NUMBER_1024];
                int len;
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                return true;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doGetHttpsDownloadRequest have an error :" + statusCode + THE_DETAIL_IS
                        + getHttpMethod.getStatusText());
            }
            return false;
        } finally {
            // 释放资源
            closeResource(getHttpMethod, in, out);
        }

    }

    /**
     * closeResource<br>
     * 功能概述：释放资源。<br>
     * 
     * @param getHttpMethod
     *            GetMethod, PostMethod, PutMethod
     * @param in
     *            InputStream
     * @param out
     *            FileOutputStream
     */
    private void closeResource(HttpMethodBase getHttpMethod, InputStream in, FileOutputStream out) {
        // Closes the response stream and the file first, then releases the connection. Each close
        // logs its own failure, so a failed close never skips releaseConnection. Java picks this
        // overload for Commons HttpClient 3 methods and the HttpRequestBase overload for
        // HttpComponents 4 requests.
        closeInputStream(in);

        closeOutputStream(out);

        if (null != getHttpMethod) {
            getHttpMethod.releaseConnection();
        }
    }

    /**
     * 功能概述：执行下载文件https get请求<br>
     * 
     * @param serverInfo
     *            http header
     * @param interf
     *            接口信息
     * @param downLoadUrl
     *            下载文件路径
     * @param newFileName
     *            下载后的文件名<br>
     * @return true or false
     * @throws HttpException
     *             HttpException
     * @throws IOException
     *             IOException
     */

    public boolean doGetHttpsDownloadRequestNoCerts(HttpHead serverInfo, InterfaceBean interf, String downLoadUrl,
            String newFileName) throws HttpException, IOException {
        HttpGet getHttpMethod = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            final String serverAddress = serverInfo.getServerAddress();
            HttpClientHelper.init(serverInfo.getConnectionTimeout(), serverInfo.getSoTimeout());
            DefaultHttpClient httpClient = getHttpClient(serverAddress);

            String fileUrl = serverAddress + interf.getApi() + "?filepath=";
            String url = fileUrl + StringUtils.replace(downLoadUrl, "\\", "/");
            // 设置请求方式
            getHttpMethod = new HttpGet(url);
            getHttpMethod.addHeader("Content-Disposition", "attachment;filename=" + newFileName);
            HttpUtil.httpHeadPreSetting(getHttpMethod, serverInfo);
            // The connection target comes from the HttpHead's IP address and port with the https
            // scheme, passed separately from the URL text built above, whatever scheme
            // serverAddress uses.
            HttpHost httpHost = new HttpHost(serverInfo.getIpAddress(), serverInfo.getPort(), HTTPS);
            // 发送请求
            HttpResponse response = httpClient.execute(httpHost, getHttpMethod);
            int statusCode = response.getStatusLine().getStatusCode();
            // Same outcome rules as the Commons download: only 200 and 201 write the file and
            // return true; any other status is logged at debug level and returns false.
            if (HttpStatus.SC_OK == statusCode || HttpStatus.SC_CREATED == statusCode) {
                in = response.getEntity().getContent();
                out = new FileOutputStream(new File(newFileName));
                byte[] b = new byte[NUMBER_1024];
                int len;
                while ((len = in.read(b)) != -1) {
                    out.write(b, 0, len);
                }
                return true;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("doGetHttpsDownloadRequestNoCerts have an error :" + statusCode + THE_DETAIL_IS
                        + response.getStatusLine().getReasonPhrase());
            }
            return false;
        } finally {
            // 释放资源
            closeResource(getHttpMethod, in, out);
        }

    }

    /**
     * closeResource<br>
     * 功能概述：释放资源。<br>
     * 
     * @param getHttpMethod
     *            HttpRequestBase
     * @param in
     *            InputStream
     * @param out
     *            FileOutputStream
     */
    private void closeResource(HttpRequestBase getHttpMethod, InputStream in, FileOutputStream out) {
        // Counterpart of the Commons overload for HttpComponents requests, with the same close
        // order: input, then output, then the connection.
        closeInputStream(in);

        closeOutputStream(out);

        if (null != getHttpMethod) {
            getHttpMethod.releaseConnection();
        }
    }

    /**
     * closeOutputStream<br>
     * 功能概述：关闭文件流。<br>
     * 
     * @param out
     *            文件流
     */
    private void closeOutputStream(FileOutputStream out) {
        // Null-safe, and it never throws: a close failure is only logged. That lets callers chain
        // several closes in one finally block.
        try {
            if (null != out) {
                out.close();
            }
        } catch (IOException e) {
            LOG.error(e.toString(), e);
        }
    }

    /**
     * closeInputStream<br>
     * 功能概述：关闭文件流。<br>
     * 
     * @param in
     *            InputStream
     */
    private void closeInputStream(InputStream in) {
        // Null-safe, and it never throws: a close failure is only logged. dispatcherTask and
        // closeResource rely on this to close the next resource even after one close fails.
        try {
            if (null != in) {
                in.close();
            }
        } catch (IOException e) {
            LOG.error(e.toString(), e);
        }
    }

    /**
     * createServerEntity<BR>
     * 功能概述：创建服务信息<br>
     * 服务地址信息,通过协议传输的服务<br>
     * 
     * @param interfaceBean
     *            接口信息
     * @param systemNodeName
     *            系统名
     * @param appConfig
     *            应用配置信息
     * @return HttpHead
     */
    public HttpHead createServerEntity(InterfaceBean interfaceBean, String systemNodeName, Resource appConfig) {
        HttpHead serverInfo = new HttpHead();

        StringBuilder sbu = new StringBuilder(NUMBER_10 * 2);
        // Settings are read from the section interface/<systemNodeName>/reqsystem; for a
        // systemNodeName of crm that is interface/crm/reqsystem. Each key is read with an
        // empty-string default.
        sbu.append("interface").append('/').append(systemNodeName).append('/').append("reqsystem");
        Args argsSystem = appConfig.getArgs(sbu.toString());
        String address = argsSystem.get("address", StringUtils.EMPTY);
        if (LOG.isDebugEnabled()) {
            LOG.debug(systemNodeName + " 接口访问地址:" + address);
        }
        if (StringUtils.isNotEmpty(address)) {
            serverInfo.setServerAddress(address + interfaceBean.getApi());
        }

        String defaultAccount = argsSystem.get("defaultaccount", StringUtils.EMPTY);
        serverInfo.setServerAccountNo(defaultAccount);

        String defaultPassword = argsSystem.get("defaultpassword", StringUtils.EMPTY);
        serverInfo.setServerPassword(defaultPassword);

        String consumerCode = argsSystem.get("consumerCode", StringUtils.EMPTY);
        serverInfo.setConsumerCode(consumerCode);

        // The timestamp is taken when the HttpHead is created, not when a request is sent, so a
        // reused HttpHead keeps this first value.
        serverInfo.setTimeStamp(DateUtils.formatDefaultDate());

        // Verb, content type, timeouts and certificate settings are not filled in here; callers
        // set them on the HttpHead before dispatching.
        return serverInfo;
    }

    /**
     * 请求系统测试用的方法，可通过此处模拟
     * 
     * @param args
     *            命令行参数
     * @throws IOException
     *             IO异常
     * @throws FrameException
     *             框架异常
     */
    public static void main(String[] args) throws IOException, FrameException {
        // Setting javax.net.debug to ssl makes the JDK's TLS layer print its handshake details
        // while this manual check runs.
        System.setProperty("javax.net.debug", "ssl");
        HttpHead serverInfo = new HttpHead();
        serverInfo.setContentType("application/json");
        serverInfo.setRequestID("1111");
        serverInfo.setServerAddress("http://www.baidu.com/index.html");
        String jsonObj = "{\"test\":\"1\"}";
        HttpsClientHelper hc = new HttpsClientHelper();
        // The JSON text travels as the query string, so this sends a DELETE to the configured
        // address with ?test=1 appended.
        hc.doDeleteHttpsRequestNoCerts(serverInfo, jsonObj);

    }

}
