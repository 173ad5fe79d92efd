package com.syrera.common.communication.sip;

/**
 * A SIP endpoint: user name, IP and UDP port.
 */
public class SipAddress {
    private final String username;
    private final String ip;
    private final int port;

    public SipAddress(String username, String ip, int port) {
        this.username = username;
        this.ip = ip;
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * ip:port, the host part of request URIs.
     */
    public String getAddress() {
        return ip + ":" + port;
    }
}
