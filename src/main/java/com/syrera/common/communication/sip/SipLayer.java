/*
 * Wraps one JAIN SIP stack bound to a single UDP listening point, building outgoing requests and
 * responses and sending the stack's incoming events on to a MessageProcessor. The constructor
 * creates the stack, the header, address and message factories and the provider, then registers
 * this object as the provider's listener. After that, sendRequest builds a fresh request,
 * sendByeRequest builds a request from the headers of a stored incoming request, and sendResponse
 * answers a stored request. The factories and provider are shared by every send method. The
 * callbacks dereference messageProcessor, so it has to be set before traffic arrives.
 */
package com.syrera.common.communication.sip;

import com.syrera.common.util.UUIDUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.ObjectInUseException;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.TransportNotSupportedException;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.RecordRouteHeader;
import javax.sip.header.RouteHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.UserAgentHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipLayer implements SipListener {
    private static final Logger LOG = LoggerFactory.getLogger(SipLayer.class);
    /**
     * Receives every incoming request, every 1xx/2xx response and every error string; set through
     * setMessageProcessor after construction, because the constructor leaves it null.
     */
    private MessageProcessor messageProcessor;
    /**
     * Default user part for From and Contact URIs whenever a caller passes an empty fromName.
     */
    private String username;
    private SipStack sipStack;
    private SipFactory sipFactory;
    private AddressFactory addressFactory;
    private HeaderFactory headerFactory;
    private MessageFactory messageFactory;
    /**
     * Bound to the single UDP listening point made in the constructor; getPort reads its port, and
     * every send goes through it or through a server transaction it created.
     */
    private SipProvider sipProvider;

    /**
     * The order matters: the stack needs the properties, the listening point needs the stack, and
     * the provider needs the listening point. Any failure throws one of the declared exceptions,
     * and no listener is registered in that case.
     */
    public SipLayer(SipAddress address) throws PeerUnavailableException, TransportNotSupportedException, InvalidArgumentException,
            ObjectInUseException, TooManyListenersException {
        setUsername(address.getUsername());
        sipFactory = SipFactory.getInstance();
        // Selects the NIST reference implementation as the class prefix that SipFactory uses to
        // load the stack and factories.
        sipFactory.setPathName("gov.nist");

        Properties properties = new Properties();

        properties.setProperty("javax.sip.STACK_NAME", "ViSipController");
        properties.setProperty("javax.sip.IP_ADDRESS", address.getIp());
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "32");
        properties.setProperty("gov.nist.javax.sip.SERVER_LOG", "textclient.txt");
        properties.setProperty("gov.nist.javax.sip.DEBUG_LOG", "textclientdebug.log");
        sipStack = sipFactory.createSipStack(properties);

        headerFactory = sipFactory.createHeaderFactory();
        addressFactory = sipFactory.createAddressFactory();
        messageFactory = sipFactory.createMessageFactory();

        // The listening point uses the IP and port from the SipAddress; the same IP is given to
        // the stack as IP_ADDRESS, which is what getHost later returns.
        ListeningPoint udp = sipStack.createListeningPoint(address.getIp(), address.getPort(), "udp");
        sipProvider = sipStack.createSipProvider(udp);
        sipProvider.addSipListener(this);
    }


    /**
     * Builds and sends a stateless request. From and To share to.getAddress() as the host, the
     * Request-URI equals the To URI, and Via and Contact advertise the given host with this
     * layer's own listening port. The caller supplies the From tag, the CSeq number and optionally
     * the Call-ID, so one dialog can be continued across calls.
     */
    public void sendRequest(SipAddress to, String fromName, String method, String message, String tag, long seq, String callId, String host) throws ParseException,
            InvalidArgumentException, SipException {
        String userName = null;
        // An empty or null fromName falls back to the layer's username, for both the From and the
        // Contact user part.
        if (StringUtils.isNotEmpty(fromName)) {
            userName = fromName;
        } else {
            userName = getUsername();
        }

        SipURI from = addressFactory.createSipURI(userName, to.getAddress());
        Address fromNameAddress = addressFactory.createAddress(from);

        FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, tag);

        String username = to.getUsername();
        String address = to.getAddress();
        SipURI toAddress = addressFactory.createSipURI(username, address);
        Address toNameAddress = addressFactory.createAddress(toAddress);
        ToHeader toHeader = headerFactory.createToHeader(toNameAddress, null);

        SipURI requestURI = addressFactory.createSipURI(username, address);

        ArrayList<ViaHeader> viaHeaders = new ArrayList<>();
        // The branch is a new UUID for each request so the stack treats each send as a separate
        // transaction. setRPort asks the peer to reply to the source port it sees.
        ViaHeader viaHeader = headerFactory.createViaHeader(host, getPort(), "udp", UUIDUtil.uuid());
        viaHeader.setRPort();
        viaHeaders.add(viaHeader);

        CallIdHeader callIdHeader = sipProvider.getNewCallId();
        String callIdStr = callIdHeader.getCallId();
        // Keeps the provider-generated Call-ID's local part and swaps its host, e.g.
        // "abc123@stackhost" becomes "abc123@" plus host. A non-null callId then replaces the
        // whole value.
        StringBuilder localId = new StringBuilder(callIdStr.split("@")[0]);
        localId.append("@").append(host);
        callIdHeader.setCallId(localId.toString());
        if (null != callId) {
            callIdHeader.setCallId(callId);
        }

        CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(seq, method);

        // 70 is the standard initial Max-Forwards value for SIP requests.
        MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);

        Request request = messageFactory.createRequest(requestURI, method, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders,
                maxForwards);

        SipURI contactURI = addressFactory.createSipURI(userName, host);
        contactURI.setPort(getPort());
        Address contactAddress = addressFactory.createAddress(contactURI);
        ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress);
        request.addHeader(contactHeader);

        List<String> userAgentList = new ArrayList<>();
        userAgentList.add("APPClient");
        UserAgentHeader userAgent = headerFactory.createUserAgentHeader(userAgentList);
        request.addHeader(userAgent);

        ExpiresHeader expire = headerFactory.createExpiresHeader(60);
        request.addHeader(expire);

        // A body is attached only when message is non-null, always as text/plain; otherwise the
        // request has no Content-Type.
        if (null != message) {
            ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            request.setContent(message, contentTypeHeader);
        }
        sipProvider.sendRequest(request);
    }

    /**
     * Builds a request inside the dialog of the stored incoming request. It swaps the roles: the
     * new To tag is the original From tag, and the From tag is the transaction's own tag.
     * Addresses are taken from that request's Via list and Request-URI. The stored request must
     * have a Record-Route header and a Request-URI of the form scheme:[user@]host:port.
     */
    public void sendByeRequest(SipAddress to, String fromName, String method, String message, long seq, SipTransaction trans) throws ParseException,
            InvalidArgumentException, SipException {
        Request req = trans.getRequest();

        String userName = null;
        if (StringUtils.isNotEmpty(fromName)) {
            userName = fromName;
        } else {
            userName = getUsername();
        }

        // Reads the first two Via headers in order: the first gives the platInner host and port,
        // the second gives the doorMachine host and port. Any further Via headers are skipped, and
        // missing ones leave "" and 0.
        ListIterator<ViaHeader> headers = (ListIterator<ViaHeader>) req.getHeaders("Via");
        int i = 0;
        String platInnerIp = "";
        int platInnerPort = 0;
        String doorMachineIp = "";
        int doorMachinePort = 0;
        while (headers.hasNext()) {
            ViaHeader via = headers.next();

            if (i == 0) {
                platInnerIp = via.getHost();
                platInnerPort = via.getPort();
            } else if (i == 1) {
                doorMachineIp = via.getHost();
                doorMachinePort = via.getPort();
            }
            i++;
        }

        // The From host is the first Via's host and port joined as "host:port".
        SipURI from = addressFactory.createSipURI(userName, platInnerIp + ":" + platInnerPort);
        Address fromNameAddress = addressFactory.createAddress(from);
        FromHeader reqFromHeader = (FromHeader) req.getHeader("From");
        // trans.getTag() creates and caches a random tag on first use, so later responses and
        // requests for the same SipTransaction reuse it.
        FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, trans.getTag());

        String username = to.getUsername();
        SipURI toAddress = addressFactory.createSipURI(username, platInnerIp);
        Address toNameAddress = addressFactory.createAddress(toAddress);
        ToHeader toHeader = headerFactory.createToHeader(toNameAddress, reqFromHeader.getTag());

        StringBuilder doorMachineAddress = new StringBuilder(doorMachineIp);
        doorMachineAddress.append(":").append(doorMachinePort);
        // The new request is addressed to the second Via hop, using to's username as the user
        // part.
        SipURI requestURI = addressFactory.createSipURI(username, doorMachineAddress.toString());

        ArrayList<ViaHeader> viaHeaders = new ArrayList<>();
        // Example: the Request-URI "sip:1001@host:5060;transport=udp" loses its parameters, giving
        // "sip:1001@host:5060". Splitting on ':' gives "1001@host" and "5060", and dropping the
        // user part before '@' leaves "host". Without a port after the host, index 2 does not
        // exist.
        String proxyUrl = req.getRequestURI().toString();
        String proxyIp = proxyUrl.split(";")[0].split(":")[1];
        if (proxyIp.split("@").length == 2) {
            proxyIp = proxyIp.split("@")[1];
        }
        String proxyPort = proxyUrl.split(";")[0].split(":")[2];
        ViaHeader viaHeader = headerFactory.createViaHeader(proxyIp, Integer.parseInt(proxyPort), "udp", UUIDUtil.uuid());
        viaHeader.setRPort();
        viaHeaders.add(viaHeader);

        // Only the header object comes from the provider; its value is replaced with the original
        // request's Call-ID so the request stays in the same dialog.
        CallIdHeader callIdHeader = sipProvider.getNewCallId();
        CallIdHeader reqCallIdHeader = (CallIdHeader) req.getHeader("Call-ID");
        callIdHeader.setCallId(reqCallIdHeader.getCallId());

        CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(seq, method);

        MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);

        Request request = messageFactory.createRequest(requestURI, method, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders,
                maxForwards);

        SipURI contactURI = addressFactory.createSipURI(userName, proxyIp);
        contactURI.setPort(Integer.parseInt(proxyPort));
        Address contactAddress = addressFactory.createAddress(contactURI);
        ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress);
        request.addHeader(contactHeader);

        List<String> userAgentList = new ArrayList<>();
        userAgentList.add("APPClient");
        UserAgentHeader userAgent = headerFactory.createUserAgentHeader(userAgentList);
        request.addHeader(userAgent);

        ExpiresHeader expire = headerFactory.createExpiresHeader(60);
        request.addHeader(expire);

        // The Route is copied from the first Record-Route of the original request so the request
        // passes through the same proxy.
        RecordRouteHeader reqRecordRouteHeader = (RecordRouteHeader) req.getHeader("Record-Route");
        RouteHeader routeHeader = headerFactory.createRouteHeader(reqRecordRouteHeader.getAddress());
        request.addHeader(routeHeader);

        if (null != message) {
            ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
            request.setContent(message, contentTypeHeader);
        }
        sipProvider.sendRequest(request);
    }

    /**
     * Answers the stored request with resultCode, attaching message as an application/sdp body
     * when it is non-null. The Contact uses the original To user part with the proxy host and port
     * parsed from the Request-URI. Every failure, including parse errors, is caught and reported
     * to messageProcessor instead of being thrown.
     */
    public void sendResponse(int resultCode, SipTransaction trans, String message) {
        Response response = null;
        try {
            response = messageFactory.createResponse(resultCode, trans.getRequest());
            if (null != message) {
                ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
                response.setContent(message, contentTypeHeader);
            }
            ToHeader toHeader = (ToHeader) response.getHeader("To");

            // userAgent
            List<String> userAgentList = new ArrayList<>();
            userAgentList.add("APPClient");
            UserAgentHeader userAgent = headerFactory.createUserAgentHeader(userAgentList);
            response.addHeader(userAgent);

            // If the factory-built response has no To tag, the transaction's cached tag is added
            // so all responses in the dialog carry the same tag.
            if (StringUtils.isEmpty(toHeader.getTag())) {
                toHeader.setTag(trans.getTag());
            }

            Request req = trans.getRequest();
            ToHeader to = (ToHeader) req.getHeader("To");
            String toUri = to.getAddress().getURI().toString();
            // Removes the four-character "sip:" prefix, e.g. "sip:2002@host" becomes "2002@host",
            // whose part before '@' is the calling number.
            toUri = toUri.substring(4);

            // 号码
            String indoorCallingNumber = toUri.split("@")[0];
            String proxyUrl = req.getRequestURI().toString();
            String proxyIp = proxyUrl.split(";")[0].split(":")[1];
            if (proxyIp.split("@").length == 2) {
                proxyIp = proxyIp.split("@")[1];
            }
            String proxyPort = proxyUrl.split(";")[0].split(":")[2];
            SipURI contactURI = addressFactory.createSipURI(indoorCallingNumber, proxyIp);
            contactURI.setPort(Integer.parseInt(proxyPort));
            Address contactAddress = addressFactory.createAddress(contactURI);
            ContactHeader contactHeader = headerFactory.createContactHeader(contactAddress);
            response.addHeader(contactHeader);

            // A server transaction is created on first use and stored back into trans, so a later
            // response for the same request is sent on the same transaction.
            ServerTransaction st = trans.getTransaction();
            if (null == st) {
                st = sipProvider.getNewServerTransaction(trans.getRequest());
                trans.setTransaction(st);
            }
            st.sendResponse(response);
            LOG.debug("response :\n" + response);
        } catch (Throwable e) {
            messageProcessor.processError("Can't send OK reply:" + e.getMessage());
        }
    }

    /**
     * A 1xx or 2xx status goes to processInfo with the full response; any other status, e.g. 404,
     * is reported as "Previous message not sent: 404".
     */
    public void processResponse(ResponseEvent evt) {
        Response response = evt.getResponse();
        int status = response.getStatusCode();

        if ((status >= 100) && (status < 300)) {
            messageProcessor.processInfo(response);
        } else {
            messageProcessor.processError("Previous message not sent: " + status);
        }
    }


    /**
     * The server transaction may be null when the stack did not create one; sendResponse creates
     * it on demand.
     */
    public void processRequest(RequestEvent evt) {
        ServerTransaction st = evt.getServerTransaction();
        Request req = evt.getRequest();
        messageProcessor.processMessage(req, st);
    }


    public void processTimeout(TimeoutEvent evt) {
        messageProcessor.processError("Previous message not sent: timeout");
    }

    public void processIOException(IOExceptionEvent evt) {
        messageProcessor.processError("Previous message not sent: I/O Exception");
    }

    /**
     * Dialog and transaction ends need no action here.
     */
    public void processDialogTerminated(DialogTerminatedEvent evt) {
    }

    public void processTransactionTerminated(TransactionTerminatedEvent evt) {
    }

    /**
     * Returns the IP_ADDRESS set on the stack in the constructor, not the host passed to the send
     * methods.
     */
    public String getHost() {
        return sipStack.getIPAddress();
    }

    public int getPort() {
        return sipProvider.getListeningPoint().getPort();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String newUsername) {
        username = newUsername;
    }

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public void setMessageProcessor(MessageProcessor newMessageProcessor) {
        messageProcessor = newMessageProcessor;
    }
}
