package com.syrera.common.communication.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sip.ServerTransaction;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.BeforeClass;
import org.junit.Test;

public class SipHelperTest {

    private static SipAddress alice;

    private static SipAddress bob;

    private static Recorder aliceHelper = new Recorder();

    private static Recorder bobHelper = new Recorder();

    @BeforeClass
    public static void createEndpoints() throws Exception {
        // freePort closes its socket before returning, so the port is only free at that moment;
        // the endpoint binds it right after.
        alice = new SipAddress("alice", "127.0.0.1", freePort());
        bob = new SipAddress("bob", "127.0.0.2", freePort());
        // creatSipHelper binds the endpoint's UDP port and files the helper under the user name,
        // as the first test checks.
        SipProxy.creatSipHelper(alice, aliceHelper);
        SipProxy.creatSipHelper(bob, bobHelper);
    }

    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Waits at most five seconds; a null result fails the test with "nothing arrived".
        T item = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", item);
        return item;
    }

    @Test
    public void endpointBindsUdpAndIsFoundByUser() throws Exception {
        assertSame(aliceHelper, SipProxy.getSipHelper("alice"));
        assertSame(bobHelper, SipProxy.getSipHelper("bob"));
        // Binding the endpoint's own address must fail with BindException, which shows the
        // endpoint holds that UDP port.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", alice.getPort()))) {
            fail("port not bound");
        } catch (BindException e) {
            // bound by the endpoint
        }
    }

    @Test
    public void requestsReachTheOtherEndpointByMethod() throws Exception {
        aliceHelper.sendRequest(bob, "MESSAGE", "hello", alice.getIp());
        Request message = next(bobHelper.requests);
        assertEquals("MESSAGE", message.getMethod());
        assertEquals("hello", new String(message.getRawContent(), StandardCharsets.UTF_8));
        assertTrue(((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId().matches("[^@ ]+@127\\.0\\.0\\.1"));

        // The five-argument form takes a From user and an explicit Call-ID: here carol and
        // call-1@test.
        aliceHelper.sendRequest(bob, "carol", "MESSAGE", "hi", "call-1@test");
        message = next(bobHelper.requests);
        assertEquals("call-1@test", ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId());
        assertTrue(((FromHeader) message.getHeader(FromHeader.NAME)).getAddress().getURI().toString().startsWith("sip:carol@"));

        aliceHelper.sendRequest(bob, "INVITE", null, alice.getIp());
        assertEquals("INVITE", next(bobHelper.requests).getMethod());

        // FOO reaches none of bob's request callbacks. Instead bob's helper reports "Unknow sip
        // method error!" through doError.
        aliceHelper.sendRequest(bob, "FOO", null, alice.getIp());
        assertEquals("Unknow sip method error!", next(bobHelper.errors));
    }

    @Test
    public void storedRequestIsAnsweredAndForgotten() throws Exception {
        aliceHelper.sendRequest(bob, "MESSAGE", "offer", alice.getIp());
        Request request = next(bobHelper.requests);
        // Storing the request in a transaction lets a response be sent for it later by
        // transaction.
        SipTransaction trans = bobHelper.creatSipTransaction(request, null, null);
        bobHelper.sendResponse(200, trans, "v=0");
        Response response = next(aliceHelper.responses);
        assertEquals(200, response.getStatusCode());
        assertEquals("v=0", new String(response.getRawContent(), StandardCharsets.UTF_8));
        // The To tag of the response equals the tag held by the transaction.
        assertEquals(trans.getTag(), ((ToHeader) response.getHeader(ToHeader.NAME)).getTag());

        aliceHelper.sendRequest(bob, "INVITE", null, alice.getIp());
        SipTransaction busy = bobHelper.creatSipTransaction(next(bobHelper.requests), null, null);
        // A 486 answer reaches alice's doError as "Previous message not sent: 486" and does not
        // reach doResponse.
        bobHelper.sendResponse(486, busy, null);
        assertEquals("Previous message not sent: 486", next(aliceHelper.errors));

        // The transaction stays retrievable by its code until destory removes it; after that,
        // lookup returns null.
        assertSame(busy, bobHelper.getSipTransaction(busy.getTransactionCode()));
        bobHelper.destory(busy.getTransactionCode());
        assertNull(bobHelper.getSipTransaction(busy.getTransactionCode()));
    }

    @Test
    public void byeFollowsTheRecordRouteOfAProxiedInvite() throws Exception {
        try (DatagramSocket proxy = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            proxy.setSoTimeout(5000);
            int proxyPort = proxy.getLocalPort();
            // This hand-built INVITE has two Via headers, the proxy socket on top so replies go
            // there, and a Record-Route with the lr flag.
            String invite = "INVITE sip:bob@" + bob.getAddress() + " SIP/2.0\r\n"
                    + "Via: SIP/2.0/UDP 127.0.0.1:" + proxyPort + ";branch=z9hG4bKproxy1\r\n"
                    + "Via: SIP/2.0/UDP 127.0.0.1:5999;branch=z9hG4bKdoor1\r\n"
                    + "Record-Route: <sip:127.0.0.1:" + proxyPort + ";lr>\r\n"
                    + "From: <sip:door@127.0.0.1>;tag=door-tag\r\n"
                    + "To: <sip:bob@127.0.0.2>\r\n"
                    + "Call-ID: proxied-call@127.0.0.1\r\n"
                    + "CSeq: 1 INVITE\r\n"
                    + "Max-Forwards: 69\r\n"
                    + "Contact: <sip:door@127.0.0.1:5999>\r\n"
                    + "Content-Length: 0\r\n\r\n";
            byte[] bytes = invite.getBytes(StandardCharsets.UTF_8);
            proxy.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.2"), bob.getPort()));
            SipTransaction trans = bobHelper.creatSipTransaction(next(bobHelper.requests), null, null);
            // The transaction code is the From tag of the INVITE, door-tag.
            assertEquals("door-tag", trans.getTransactionCode());

            // The BYE is aimed at the caller's contact, port 5999, while the dialog's route should
            // send it through the proxy socket.
            bobHelper.sendByeRequest(new SipAddress("door", "127.0.0.1", 5999), "bob", "BYE", null, trans);
            String bye = "";
            // Other datagrams arriving at the proxy socket, such as replies to the INVITE, are
            // skipped until a BYE arrives. Each receive times out after five seconds.
            while (!bye.startsWith("BYE")) {
                DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
                proxy.receive(packet);
                bye = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            }
            // The BYE targets the caller's contact, keeps the Call-ID, puts the caller's From tag
            // in To, and carries the recorded route as a Route header.
            assertTrue(bye.startsWith("BYE sip:door@127.0.0.1:5999"));
            assertTrue(bye.contains("Call-ID: proxied-call@127.0.0.1"));
            assertTrue(bye.matches("(?s).*\r\nTo: <sip:door@127.0.0.1>;tag=door-tag\r\n.*"));
            assertTrue(bye.contains("Route: <sip:127.0.0.1:" + proxyPort + ";lr>"));
        }
    }

    /**
     * The application's helper: keeps what each do... method receives.
     */
    static class Recorder extends SipHelper {
        /**
         * Blocking queues let the test thread wait for items added by other threads.
         */
        final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
        final BlockingQueue<Response> responses = new LinkedBlockingQueue<Response>();
        final BlockingQueue<String> errors = new LinkedBlockingQueue<String>();

        protected void doInvite(Request req) {
            requests.add(req);
        }

        protected void doMessage(Request req) {
            requests.add(req);
        }

        /**
         * The remaining request callbacks do nothing; only INVITE and MESSAGE requests are queued.
         */
        protected void doAck(Request req) {
        }

        protected void doBye(Request req, ServerTransaction st) {
        }

        protected void doCancel(Request req) {
        }

        protected void doInfo(Request req) {
        }

        protected void doNotify(Request req) {
        }

        protected void doOptions(Request req) {
        }

        protected void doPrack(Request req) {
        }

        protected void doPublish(Request req) {
        }

        protected void doRefer(Request req) {
        }

        protected void doRegister(Request req) {
        }

        protected void doSubscribe(Request req) {
        }

        protected void doUpdate(Request req) {
        }

        /**
         * Errors reported by the helper, such as an unknown method or a non-success response, are
         * queued as plain text.
         */
        protected void doError(String err) {
            errors.add(err);
        }

        protected void doResponse(Response resp) {
            responses.add(resp);
        }
    }
}
