/*
 * Keeps a process-wide registry of SipHelper objects keyed by SIP username. Each helper is wired
 * both ways to its own SipLayer: the layer reports incoming events to the helper, and the helper
 * holds the layer for sending.
 */
package com.syrera.common.communication.sip;

import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sip.InvalidArgumentException;
import javax.sip.ObjectInUseException;
import javax.sip.PeerUnavailableException;
import javax.sip.TransportNotSupportedException;

public class SipProxy {
    /**
     * Static and concurrent, so lookups from any thread see helpers registered by creatSipHelper.
     */
    private static ConcurrentHashMap<String, SipHelper> sipHelperMap = new ConcurrentHashMap<>();

    /**
     * Opens a new SIP stack for the address and then registers it. If a helper is already
     * registered under the same username, it is replaced in the map but its layer is not closed. A
     * constructor exception leaves the map unchanged.
     */
    public static SipHelper creatSipHelper(SipAddress address, SipHelper sipHelp) throws PeerUnavailableException,
            TransportNotSupportedException, ObjectInUseException, InvalidArgumentException, TooManyListenersException {
            SipLayer sipLayer = new SipLayer(address);
            sipLayer.setMessageProcessor(sipHelp);
            sipHelp.setSipLayer(sipLayer);
            sipHelperMap.put(address.getUsername(), sipHelp);
        return sipHelp;
    }

    /**
     * Returns null when no helper is registered under userName.
     */
    public static SipHelper getSipHelper(String userName) {
        return sipHelperMap.get(userName);
    }

}
