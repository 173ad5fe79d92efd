/*
 * Holds the state of one incoming SIP request: the request itself, its server transaction, and a
 * local tag used for the dialog. Instances come only from creatTransaction, which keys them by the
 * request's From tag; sendResponse and sendByeRequest in SipLayer read the request and tag and may
 * store a newly created server transaction back in.
 */
package com.syrera.common.communication.sip;

import com.syrera.common.util.BeanTools;

import java.io.Serializable;
import java.security.SecureRandom;

import javax.sip.ServerTransaction;
import javax.sip.header.FromHeader;
import javax.sip.message.Request;

import org.apache.commons.lang.StringUtils;

public class SipTransaction implements Serializable {
    private static final long serialVersionUID = -7224247507032960133L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private String transactionCode;
    private ServerTransaction transaction;
    private Request request;
    private String tag;

    /**
     * vlc服务播放的端口号通过信令命令应答给AH,AH用此端口号可进行接收ts流进行播放
     */
    private String vlcPort;

    /**
     * vlc服务播放的端口号通过信令命令应答给AH,AH用此端口号可进行接收ts流进行播放,rtsp端口
     */
    private String rtspPort;

    /**
     * 对接AH的ts流对应地址信息
     */
    private String aStreamUrl;

    public String getaStreamUrl() {
        return aStreamUrl;
    }

    public void setaStreamUrl(String aStreamUrl) {
        this.aStreamUrl = aStreamUrl;
    }

    public String getVlcPort() {
        return vlcPort;
    }

    public void setVlcPort(String vlcPort) {
        this.vlcPort = vlcPort;
    }

    public String getRtspPort() {
        return rtspPort;
    }

    public void setRtspPort(String rtspPort) {
        this.rtspPort = rtspPort;
    }

    private SipTransaction() {
    }

    /**
     * The request must have a From header; transactionCode is its tag, which may be null when the
     * sender set none.
     */
    public static SipTransaction creatTransaction(Request request, ServerTransaction transaction) {
        final SipTransaction trans = new SipTransaction();
        String key = ((FromHeader) request.getHeader("From")).getTag();
        trans.setRequest(request);
        trans.setTransaction(transaction);
        trans.setTransactionCode(key);
        return trans;
    }

    public void destroy() {
    }

    public ServerTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(ServerTransaction transaction) {
        this.transaction = transaction;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * Creates a tag lazily from a random int, e.g. "-1839274455", and caches it, so every later
     * call returns the same value unless setTag replaces it.
     */
    public String getTag() {
        if (StringUtils.isNotEmpty(tag)) {
            return tag;
        }
        int randNum = RANDOM.nextInt();
        tag = String.valueOf(randNum);
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Unlike getTag, creates a new random tag on each call and stores nothing.
     */
    public static String createTag() {
        int randNum = RANDOM.nextInt();
        return String.valueOf(randNum);
    }

    @Override
    public String toString() {
        return BeanTools.beanToString(this);
    }
}
