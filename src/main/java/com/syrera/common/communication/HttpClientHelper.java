/*
 * Performs outbound HTTP calls with Apache HttpClient 4's DefaultHttpClient and with
 * URLConnection. Each POST builds a fresh client through getDefaultHttpClient using the static
 * timeouts. For URLs starting with "https", it registers a TLS scheme on the port found by
 * getServerPort. It then sends a JSON or form body and reads the reply through dealwithResponse,
 * which throws FrameException for statuses other than 200 and 201. Finally it closes the streams
 * and shuts the client down. httpGetMethod instead percent-encodes the query, opens a
 * URLConnection and concatenates the body lines.
 */
package com.syrera.common.communication;

import com.syrera.common.exception.FrameException;
import com.syrera.common.exception.MessageCode;
import com.syrera.common.util.DateUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * HttpClientHelper HttpClient辅助类<br>
 * 封装客户端常用对外连接操作，屏蔽传输层细节<br>
 *
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper
{
    //日志记录
    private static final Logger LOG = LoggerFactory.getLogger(HttpClientHelper.class);

    //模块名
    public static final String MODULE = HttpClientHelper.class.getName();

    public static final int NOT_FOUND = 0;

    //https默认端口
    public static final int DEFAULT_443 = 443;

    /**
     * 200 and 201 are the only statuses dealwithResponse accepts as success.
     */
    public static final int RESPONSE_OK_200 = 200;

    public static final int RESPONSE_OK_201 = 201;

    //文字编码方式
    public static final String CHARSET_ENCODING = "UTF-8"; 

    //伪装浏览器访问使用
    public static final String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 7.0; Win32)";

    //连接超时时间，默认3秒
    public static Integer CONNECTION_TIMEOUT = 3000;

    //套接字超时,默认10秒
    public static Integer SO_TIMEOUT = 10000;

    //从connect Manager获取CONNECTION_TIMEOUT默认1秒
    public static final Long CONN_MANAGER_TIMEOUT = 1000L;

    /**
     * Replaces the shared timeouts in milliseconds. Clients built and GET calls made after this
     * call use the new values, but existing clients keep theirs.
     */
    public static void init(Integer connection_timeout, Integer so_timeout) {
        CONNECTION_TIMEOUT = connection_timeout;
        SO_TIMEOUT = so_timeout;
    }

    /**
     * 
     * getDefaultHttpClient 进行HttpClient初始化操作<br>
     *
     * @param charset<br>
     * @return HttpClient<br>
     */
    public static DefaultHttpClient getDefaultHttpClient(String charset) {
        // Each call returns a new client that owns its own connection manager, and the caller must
        // shut that manager down when done.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        //伪装浏览器使用，避免后台的限制处理
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
        //不使用 Expect-Continue
        httpclient.getParams().setParameter("http.protocol.expect-continue", Boolean.FALSE);
        String charsetTmp = charset;
        //设置字符编码方式
        if (StringUtils.isEmpty(charsetTmp)) {
            // A null or empty charset falls back to UTF-8.
            charsetTmp = CHARSET_ENCODING;
        }
        httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, charsetTmp);
        //设置连接超时时间
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        //设置套接字超时时间
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
        //设置从connect Manager获取CONNECTION_TIMEOUT
        httpclient.getParams().setParameter(ClientPNames.CONN_MANAGER_TIMEOUT, CONN_MANAGER_TIMEOUT);
        //设置连接检查
        httpclient.getParams().setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, true);
        //设置重连机制
        httpclient.setHttpRequestRetryHandler(requestRetryHandler);
        return httpclient;
    }

    /**
     * requestRetryHandler 重连机制，添加Retry处理策略。
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
        /**
         * 结果为true为重试，否则为不重试
         */
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            // 如果超过最大重试次数,那么就不要继续了
            if (executionCount >= 3) {
                // executionCount counts the attempts already made, so a request is sent at most
                // three times.
                return false;
            }
            // 如果服务器丢掉了连接，那么就重试
            if (exception instanceof NoHttpResponseException) {
                // This test runs before the entity test, so a dropped connection is retried even
                // for the POSTs in this class.
                return true;
            }
            // 不要重试SSL握手异常
            if (exception instanceof SSLHandshakeException) {
                return false;
            }
            // The request being executed is read from the execution context to decide whether it
            // is safe to resend.
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            // Requests that carry an entity, such as the POSTs below, are not retried. Any other
            // request is retried on the remaining IOExceptions.
            boolean hasEntity = request instanceof HttpEntityEnclosingRequest;
            // 如果请求被认为是幂等的，那么就重试
            if (!hasEntity) {
                return true;
            }
            return false;
        }
    };

    /**
     * 
     * 功能描述：enableSSL <br>
     * 作用描述：此方法用于ssl验证<br>
     */
    public static void enableSSL(DefaultHttpClient httpclient, String port) {
        try {
            // One-way TLS authenticates the server only.
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // 使用系统默认的信任证书
            sslcontext.init(null, null, null);

            SSLSocketFactory sf = new SSLSocketFactory(sslcontext);
            // The certificate must name the request host, with wildcard names matched as browsers
            // do.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // 注册https协议,可以设置https协议的端口号,和 验证工厂类
            int portTmp = DEFAULT_443;
            if (StringUtils.isNotEmpty(port)) {
                // A non-numeric port throws NumberFormatException, which the catch below logs, and
                // then no scheme is registered.
                portTmp = Integer.parseInt(port);
            }
            // Registering "https" replaces any earlier scheme of that name for this client, and
            // the port given here is used when a URL omits one.
            Scheme https = new Scheme("https", portTmp, sf);
            // 注册上面创建的https
            httpclient.getConnectionManager().getSchemeRegistry().register(https);
        } catch (Exception e) {
            // Errors are logged but not rethrown, so the caller goes on with the client's existing
            // scheme settings.
            LOG.error("SSL Exception : ", e);
        }
    }

    /**
     * <p>
     * 功能描述：enableSSL <br>
     * 作用描述：此方法用于ssl双向验证<br>
     */
    public static void enableSSL(DefaultHttpClient httpclient, String port, InputStream certStream, String password,
                                 InputStream trustStream, String trustPassword) {
        // Two-way TLS presents a client certificate loaded from a PKCS12 stream.
        try {
            // 证书加密算法为pkcs12
            KeyStore ks = KeyStore.getInstance("PKCS12");
            //密钥仓库
            ks.load(certStream, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The keystore password also serves as the private key password, so both must be the
            // same.
            kmf.init(ks, password.toCharArray());
            TrustManager[] trustManager = null;
            // A trust store is used only when both its stream and password are given; otherwise
            // the JVM default trust applies.
            if (null != trustStream && null != trustPassword) {
                //存放生成的CA证书
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(trustStream, trustPassword.toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                trustManager = tmf.getTrustManagers();
            } else {
                // 未提供信任证书库时使用系统默认的信任证书
                trustManager = null;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The key managers send the client certificate, and a null trustManager falls back to
            // default trust.
            sslContext.init(kmf.getKeyManagers(), trustManager, new SecureRandom());
            SSLSocketFactory sf = new SSLSocketFactory(sslContext);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // 注册https协议,可以设置https协议的端口号,和 验证工厂类
            int portTmp = DEFAULT_443;
            if (StringUtils.isNotEmpty(port)) {
                portTmp = Integer.parseInt(port);
            }
            Scheme https = new Scheme("https", portTmp, sf);
            // 注册上面创建的https
            httpclient.getConnectionManager().getSchemeRegistry().register(https);
        } catch (Exception e) {
            LOG.error("SSL Exception : ", e);
        }
    }

    /**
     * Decodes the body using the charset from the entity's Content-Type, falling back to UTF-8. It
     * returns null when there is no entity and does not check the status code.
     */
    public static final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String charsetTmp = EntityUtils.getContentCharSet(entity);
                if (StringUtils.isEmpty(charsetTmp)) {
                    charsetTmp = CHARSET_ENCODING;
                }
                return new String(EntityUtils.toByteArray(entity), charsetTmp);
            } else {
                return null;
            }
        }
    };

    /**
     * 
     * httpGetMethod 提交http的get请求<br>
     * @param fullUrl
     * @return
     * @throws IOException
     */
    //TODO 对这个结果验证，是否还需要对URL进行Encode处理对于中文的url 
    public static String httpGetMethod(String fullUrl) throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("httpGetMethod request url:" + fullUrl);
        }
        StringBuilder result = new StringBuilder();
        BufferedReader in = null;
        InputStreamReader input = null;
        URL realUrl;
        URLConnection connection;
        try {
            String urlNameString = null;
            // Only the part after the first '?' is encoded, and the domain string keeps the '?'
            // itself.
            if (0 <= fullUrl.indexOf("?")) {
                String domain = fullUrl.substring(0, fullUrl.indexOf("?") + 1);
                String param = fullUrl.substring(fullUrl.indexOf("?") + 1);
                // Example: "a=1&b=x y" encodes to "a%3D1%26b%3Dx+y", and the two replacements
                // below restore it to "a=1&b=x+y", keeping the parameter separators.
                String encodedParam = URLEncoder.encode(param, CHARSET_ENCODING);
                urlNameString = domain + encodedParam;
            } else {
                urlNameString = fullUrl;
            }
            // 对部分特殊的符号保留（=,&）
            urlNameString = urlNameString.replace("%3D", "=");
            urlNameString = urlNameString.replace("%26", "&");
            realUrl = new URL(urlNameString);
            connection = realUrl.openConnection();
            // Both timeouts come from the static fields, so they reflect the latest init call.
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(SO_TIMEOUT);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            //设置请求时间
            connection.setRequestProperty("timeStamp", DateUtils.formatDefaultDate());
            connection.connect();

            input = new InputStreamReader(connection.getInputStream(), CHARSET_ENCODING);
            in = new BufferedReader(input);
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = in.readLine()) != null) {
                result.append(line);
            }
        } finally {
            // The reader and stream are closed even when connect or read fails, and that
            // IOException still reaches the caller.
            closeResource(null, in, input);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("httpGetMethod response:" + result.toString());
        }
        return result.toString();
    }

    /**
     * 
     * httpPostMethod 服务端的自动转发，采用post方法提交json数据<br>
     *
     * @param headMap 头部信息
     * @param url 请求url
     * @param jsonObj json数据
     * @throws FrameException <br>
     */
    public static String httpPostMethod(Map<String, String> headMap, String url, String jsonObj)
            throws FrameException{
        if (LOG.isDebugEnabled()) {
            LOG.debug("httpPostMethod request Value:" + jsonObj);
        }
        HttpPost postHttpMethod = null;
        BufferedReader br = null;
        InputStreamReader in =null;
        DefaultHttpClient httpClient = null;
        try {
            // Create an instance of HttpClient.
            httpClient = getDefaultHttpClient(CHARSET_ENCODING);
            // The "https" prefix test is case-sensitive, and plain "http" URLs use the client's
            // default schemes.
            if (url.startsWith("https")) {
                enableSSL(httpClient, getServerPort(url));
            }
            postHttpMethod = new HttpPost(url);
            // The JSON text is encoded as UTF-8 bytes regardless of the platform charset.
            StringEntity stringEntity = new StringEntity(jsonObj, CHARSET_ENCODING);
            // 设置参数编码
            stringEntity.setContentType("application/json; charset=utf-8");
            postHttpMethod.addHeader("Content-Type", "application/json; charset=utf-8");
            //设置请求时间
            postHttpMethod.addHeader("timeStamp", DateUtils.formatDefaultDate());
            //添加头部信息
            if (null != headMap) {
                Iterator<String> keys = headMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headMap.get(key);
                    // addHeader appends, so a Content-Type or timeStamp key in headMap is sent as
                    // a second header rather than replacing the default one.
                    postHttpMethod.addHeader(key, value);
                }
            }

            postHttpMethod.setEntity(stringEntity);
            // The request carries an entity, so the retry handler resends it only after
            // NoHttpResponseException.
            HttpResponse response = httpClient.execute(postHttpMethod);
            // A response without a body, such as 204, is read as empty.
            in = new InputStreamReader(null == response.getEntity() ? new ByteArrayInputStream(new byte[0])
                    : response.getEntity().getContent(), CHARSET_ENCODING);
            br = new BufferedReader(in);
            // The whole body is read before the status is checked, so error replies include their
            // text in the exception message.
            return dealwithResponse(br,response);
        } catch (HttpException he) {
            LOG.error(he.toString(), he);
            // HttpException and other I/O failures are both logged and wrapped as
            // HTTP_SERVER_EXCEPTION.
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, he);
        } catch (IOException ie) {
            LOG.error(ie.toString(), ie);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, ie);
        } finally {
            // Runs after the return value has been built, so the body is read before the
            // connection is released.
            closeResource(postHttpMethod,br,in);
            // Each call builds its own client, so its connections are closed here.
            if (null != httpClient) {
                // Shutting down releases every connection this client opened, so leaving it out
                // would leak sockets on every call.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
    
    /**
     * 
     * dealwithResponse 公共的处理返回结果的方法（只有httppost方法适应）<br>
     *
     */
    private static String dealwithResponse(BufferedReader br,HttpResponse response) throws IOException,FrameException{
        StringBuilder outputBuffer = new StringBuilder();
        String output;
        // The body is read fully, and an empty entity gives an empty string.
        while ((output = br.readLine()) != null) {
            outputBuffer.append(output);
        }

        // Example: a 404 with body "x" throws "httpPostMethod have an error :404 , the detail is
        // :Not Found, the description is [x]". A 204 also throws, because only 200 and 201 pass.
        if (RESPONSE_OK_200 != response.getStatusLine().getStatusCode()
                && RESPONSE_OK_201 != response.getStatusLine().getStatusCode()) {
            StringBuilder sbf = new StringBuilder(10);
            sbf.append("httpPostMethod have an error :");
            sbf.append(response.getStatusLine().getStatusCode());
            sbf.append(" , the detail is :");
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
            LOG.debug("httpPostMethod returnValue:" + outputBuffer.toString());
        }
        return outputBuffer.toString();
    }
    
    /**
     * 
     * closeResource 关闭释放资源<br>
     *
     * @param postHttpMethod 需要置空的上下文
     * @param br buffer缓冲
     * @param in stream流 <br>
     */
    private static void closeResource(HttpPost postHttpMethod, BufferedReader br, InputStreamReader in){
        // Releasing the request returns its connection to the manager before the readers are
        // closed.
        if(null != postHttpMethod)
            postHttpMethod.releaseConnection();
        try {
            if (br != null) {
                br.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            // Close failures are only logged, so they never hide the result or the exception of
            // the request.
            LOG.error(e.toString());
        }
    }

    /**
     * 
     * httpPostMethod 提交http的post请求<br>
     * 参数使用map进行处理操作<br>
     * @param params
     * @param url
     * @throws FrameException
     */
    public static String httpPostMethod(Map<String, String> params, String url) throws FrameException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("httpPostMethod request Value:" + params);
        }
        HttpPost postHttpMethod = null;
        BufferedReader br = null;
        InputStreamReader in =null;
        // 参数转换为key value
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // A null map gives an empty form body, not an error.
        if (null != params) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // Parameters follow the map's iteration order, and values are form-encoded as
                // UTF-8 below.
                postParameters.add(new BasicNameValuePair(key, params.get(key)));
            }
        }
        DefaultHttpClient httpClient = null;
        try {
            httpClient = getDefaultHttpClient(CHARSET_ENCODING);
            if (url.startsWith("https")) {
                enableSSL(httpClient, getServerPort(url));
            }
            postHttpMethod = new HttpPost(url);
            //设置请求时间
            postHttpMethod.addHeader("timeStamp", DateUtils.formatDefaultDate());
            
            //设置UTF-8编码方式
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, CHARSET_ENCODING);
            postHttpMethod.setEntity(formEntity);
            // The form body makes this an entity request, so the retry behaviour matches the JSON
            // overload.
            HttpResponse response = httpClient.execute(postHttpMethod);
            // A response without a body, such as 204, is read as empty.
            in = new InputStreamReader(null == response.getEntity() ? new ByteArrayInputStream(new byte[0])
                    : response.getEntity().getContent(), CHARSET_ENCODING);
            br = new BufferedReader(in);
            return dealwithResponse(br,response);
       } catch (HttpException eh) {
            LOG.error(eh.toString(), eh);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, eh);
        } catch (IOException ei) {
            LOG.error(ei.toString(), ei);
            throw new FrameException(MessageCode.HTTP_SERVER_EXCEPTION, ei);
        }finally {
            closeResource(postHttpMethod,br,in);
            // Each call builds its own client, so its connections are closed here.
            if (null != httpClient) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 
     * getServerPort 通过url地址获取端口号<br>
     * 
     *
     * @param url 请求地址
     * @return 端口号
     */
    private static String getServerPort(String url) {
        String port = String.valueOf(DEFAULT_443);
        String[] urlArray = url.split(":");
        if (urlArray.length >= 3) {
            String str = urlArray[2];
            port = str.split("/")[0];
        }
        return port;
    }

}
