/*
 * These tests drive the HttpsClientHelper singleton against LocalHttpServer, which starts once per
 * JVM and keeps only the latest request in a static field. Each test therefore checks
 * LocalHttpServer.last right after a call and before the next one. The head helper builds a
 * request head with a fixed account, password and consumer code. The params helper gives a
 * fixed-order map whose second value has a space, an ampersand and a non-ASCII letter, so query
 * and JSON encoding can be compared as exact strings. The cases cover every verb over plain and
 * one-way TLS, client certificates, error statuses, multipart, body charsets, downloads, cookie
 * reuse and a configured endpoint.
 */
package com.syrera.common.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrera.common.exception.FrameException;
import com.syrera.common.util.Resource;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpsClientHelperTest {

    /**
     * The five verbs that doRestService is expected to send; both the plain/one-way test and the
     * client-certificate test loop over all of them.
     */
    private static final String[] METHODS = { "POST", "GET", "PUT", "DELETE", "PATCH" };

    private final HttpsClientHelper helper = HttpsClientHelper.getInstance();

    @BeforeClass
    public static void startServers() throws Exception {
        // start returns at once if the servers already run, so several test classes may call it
        // and still share one set of servers.
        LocalHttpServer.start();
    }

    /**
     * The address may be null: the multipart test passes null and supplies the target through the
     * headers map instead.
     */
    private static HttpHead head(String address) {
        HttpHead head = new HttpHead();
        head.setServerAddress(address);
        head.setServerAccountNo("acct");
        head.setServerPassword("pwd");
        head.setConsumerCode("CC");
        return head;
    }

    private static Map<String, String> params() {
        // LinkedHashMap keeps "a" before "b", which the exact query string and JSON body in
        // assertReceived depend on.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x y&é");
        return params;
    }

    /**
     * GET and DELETE put the parameters in a form-encoded query string: "x y&é" becomes
     * x+y%26%C3%A9, where %C3%A9 is the two UTF-8 bytes of é. The other verbs keep the path bare
     * and send a JSON object body.
     */
    private static void assertReceived(String method) {
        LocalHttpServer.Received received = LocalHttpServer.last;
        assertEquals(method, received.method);
        if ("GET".equals(method) || "DELETE".equals(method)) {
            assertEquals("/api?a=1&b=x+y%26%C3%A9", received.uri);
        } else {
            assertEquals("/api", received.uri);
            assertEquals("{\"a\":\"1\",\"b\":\"x y&é\"}", received.body());
        }
    }

    @Test
    public void restServiceSendsEachMethodOverHttpAndOneWayHttps() throws Exception {
        // The https address works without any certificate settings on the head, so the one-way
        // case relies on the JVM default trust store.
        for (String address : new String[] { LocalHttpServer.http, LocalHttpServer.https }) {
            for (String method : METHODS) {
                HttpHead head = head(address + "/api");
                // The api is also in the head's address; the expected "ok:METHOD" is the server's
                // default answer for any path it does not treat specially.
                assertEquals("ok:" + method, helper.doRestService(head, new InterfaceBean("/api", method, ""), params()));
                assertReceived(method);
                assertEquals("acct", LocalHttpServer.last.headers.getFirst("ws.syscode"));
                assertEquals("pwd", LocalHttpServer.last.headers.getFirst("ws.password"));
                assertEquals("CC", LocalHttpServer.last.headers.getFirst("consumerCode"));
                // The requestID header must equal the value the head reports after the call.
                assertEquals(head.getRequestID(), LocalHttpServer.last.headers.getFirst("requestID"));
                assertFalse(LocalHttpServer.last.headers.containsKey("sign"));
            }
        }
    }

    @Test
    public void errorStatusThrowsWithTheBodyAndEmptyOrUnknownMethodSendsNothing() throws Exception {
        for (String method : new String[] { "GET", "POST" }) {
            try {
                // /status/404 makes the server answer 404 with the body "failed with 404". The
                // bean's api is empty, so the head's address is the full target.
                helper.doHttpsLogicRequest(head(LocalHttpServer.http + "/status/404"), new InterfaceBean("", method, ""), "{}");
                fail();
            } catch (FrameException e) {
                // A non-success status is turned into a FrameException with this code, and the
                // server's body is carried in the message.
                assertEquals(99000300002L, e.getErrorCode());
                assertTrue(e.getErrorMessage().contains("failed with 404"));
            }
        }
        // The count is taken before and checked after, which proves that an empty method or an
        // unsupported one such as TRACE returns null without any request reaching a server.
        int count = LocalHttpServer.count;
        assertNull(helper.doHttpsLogicRequest(head(LocalHttpServer.http), new InterfaceBean("", "", ""), "{}"));
        assertNull(helper.doHttpsLogicRequest(head(LocalHttpServer.http), new InterfaceBean("", "TRACE", ""), "{}"));
        assertEquals(count, LocalHttpServer.count);
    }

    @Test
    public void clientCertificateReachesAServerThatDemandsIt() throws Exception {
        for (String method : METHODS) {
            HttpHead head = head(LocalHttpServer.httpsClientAuth + "/api");
            head.setHasCert(true);
            // The same PKCS12 file serves as both the client key store and the trust store,
            // matching how the server side is built.
            head.setCertPath(LocalHttpServer.storePath);
            head.setCertPwd(LocalHttpServer.PASSWORD);
            head.setTrustCertPath(LocalHttpServer.storePath);
            head.setTrustCertPwd(LocalHttpServer.PASSWORD);
            assertEquals("ok:" + method, helper.doRestService(head, new InterfaceBean("/api", method, ""), params()));
            assertReceived(method);
        }
        HttpHead head = head(LocalHttpServer.httpsClientAuth + "/api");
        head.setHasCert(true);
        // With a store path that does not exist, the error code differs from the status-failure
        // code, so the call fails before any response status is seen.
        head.setCertPath("/no/such/store.p12");
        try {
            helper.doRestService(head, new InterfaceBean("/api", "POST", ""), params());
            fail();
        } catch (FrameException e) {
            assertEquals(99000300001L, e.getErrorCode());
        }
    }

    @Test
    public void multipartPostTakesTargetAndBoundaryFromTheHeaders() throws Exception {
        // There is no head address here: the target comes from the "serverAddress" header, and the
        // boundary comes from the "boundary" header.
        HttpHead head = head(null);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("serverAddress", LocalHttpServer.https + "/upload");
        headers.put("boundary", "BOUNDARY42");
        head.setHeaders(headers);
        head.setContentType("multipart/form-data; boundary=BOUNDARY42");
        Map<String, ContentBody> parts = new LinkedHashMap<String, ContentBody>();
        parts.put("name", new StringBody("value"));
        parts.put("file", new ByteArrayBody("content".getBytes(StandardCharsets.UTF_8), "a.txt"));
        assertEquals("ok:POST", helper.doHttpsLogicmMultipartRequest(head, new InterfaceBean("", "POST", ""), parts));
        String body = LocalHttpServer.last.body();
        assertEquals("/upload", LocalHttpServer.last.uri);
        // The body opening with the given boundary shows that the boundary from the headers was
        // used rather than a generated one.
        assertTrue(body.startsWith("--BOUNDARY42"));
        assertTrue(body.contains("name=\"name\"") && body.contains("value"));
        assertTrue(body.contains("filename=\"a.txt\"") && body.contains("content"));
    }

    @Test
    public void plainBodyPostEncodesInTheGivenCharset() throws Exception {
        // Without a charset the body is UTF-8, where é takes two bytes, so "héllo" is 6 bytes; in
        // ISO-8859-1 é is one byte, giving 5.
        helper.doPostBasicHttpNoCerts(head(LocalHttpServer.http + "/plain"), "h\u00e9llo");
        assertArrayEquals("h\u00e9llo".getBytes(StandardCharsets.UTF_8), LocalHttpServer.last.body);
        assertEquals("6", LocalHttpServer.last.headers.getFirst("Content-Length"));
        helper.doPostBasicHttpNoCerts(head(LocalHttpServer.http + "/plain"), "h\u00e9llo", "ISO-8859-1");
        assertArrayEquals("h\u00e9llo".getBytes(StandardCharsets.ISO_8859_1), LocalHttpServer.last.body);
        assertEquals("5", LocalHttpServer.last.headers.getFirst("Content-Length"));
    }

    @Test
    public void downloadWritesTheFileOrReturnsFalse() throws Exception {
        // Only the temp file's unique path is wanted. Deleting the file at once lets the final
        // exists check prove that failed downloads leave no file behind.
        File target = File.createTempFile("download", ".bin");
        target.delete();
        // Backslashes in the remote path arrive as forward slashes in the filepath query
        // parameter: dir\sub\a.txt becomes dir/sub/a.txt.
        assertTrue(helper.doGetHttpsDownloadRequest(head(LocalHttpServer.https), new InterfaceBean("/file", "GET", ""),
                "dir\\sub\\a.txt", target.getPath()));
        assertEquals("/file?filepath=dir/sub/a.txt", LocalHttpServer.last.uri);
        assertEquals("file-bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        target.delete();
        assertTrue(helper.doGetHttpsDownloadRequestNoCerts(head(LocalHttpServer.https), new InterfaceBean("/file", "GET", ""),
                "b.txt", target.getPath()));
        assertEquals("file-bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        target.delete();
        // A 404 on download returns false, for both variants, instead of throwing as
        // doHttpsLogicRequest does.
        assertFalse(helper.doGetHttpsDownloadRequest(head(LocalHttpServer.https), new InterfaceBean("/status/404", "GET", ""),
                "a.txt", target.getPath()));
        assertFalse(helper.doGetHttpsDownloadRequestNoCerts(head(LocalHttpServer.https), new InterfaceBean("/status/404", "GET", ""),
                "a.txt", target.getPath()));
        assertFalse(target.exists());
    }

    @Test
    public void savedSessionCookieTravelsOnTheNextCall() throws Exception {
        HttpHead head = head(LocalHttpServer.http + "/cookie");
        Map<String, String> headers = new HashMap<String, String>();
        // With SAVE_COOKIE set to "true", the first call sends no cookie and receives Set-Cookie.
        // The second call on the same head sends JSESSIONID=abc123 without the Path attribute.
        headers.put(HttpsClientHelper.SAVE_COOKIE, "true");
        head.setHeaders(headers);
        helper.doHttpsLogicRequest(head, new InterfaceBean("", "POST", ""), "{}");
        assertNull(LocalHttpServer.last.headers.getFirst("Cookie"));
        helper.doHttpsLogicRequest(head, new InterfaceBean("", "POST", ""), "{}");
        assertEquals("JSESSIONID=abc123", LocalHttpServer.last.headers.getFirst("Cookie"));
    }

    @Test
    public void configuredEndpointBuildsTheCall() throws Exception {
        File settings = File.createTempFile("interface", ".properties");
        settings.deleteOnExit();
        try (FileWriter writer = new FileWriter(settings)) {
            // Server entries sit under interface/crm/reqsystem and the API entries under
            // interface/crm/query. The bean below is named by "query" within "crm".
            writer.write("interface/crm/reqsystem/address=" + LocalHttpServer.http + "\n"
                    + "interface/crm/reqsystem/defaultaccount=crmAcct\n"
                    + "interface/crm/reqsystem/defaultpassword=crmPwd\n"
                    + "interface/crm/reqsystem/consumerCode=CRM\n"
                    + "interface/crm/query/api=/users\n"
                    + "interface/crm/query/method=GET\n"
                    + "interface/crm/query/desc=list users\n");
        }
        Resource resource = new Resource(settings.getPath());
        // The name " query " still finds the query entries despite its surrounding spaces, and the
        // desc entry is read into the bean.
        InterfaceBean bean = new InterfaceBean(" query ", "crm", resource);
        HttpHead head = helper.createServerEntity(bean, "crm", resource);
        assertEquals("list users", bean.getDesc());
        assertEquals("ok:GET", helper.doRestService(head, bean, params()));
        // The api /users is appended to the configured address, and the GET parameters follow in
        // the query string.
        assertEquals("/users?a=1&b=x+y%26%C3%A9", LocalHttpServer.last.uri);
        assertEquals("crmAcct", LocalHttpServer.last.headers.getFirst("ws.syscode"));
        assertEquals("crmPwd", LocalHttpServer.last.headers.getFirst("ws.password"));
        // The requestID starts with the configured consumer code and a dash.
        assertTrue(LocalHttpServer.last.headers.getFirst("requestID").startsWith("CRM-"));
        // The head's timestamp has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(head.getTimeStamp().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // A name with no entries gives an empty api, and doRestService then returns null rather
        // than throwing.
        InterfaceBean missing = new InterfaceBean("nothing", "crm", resource);
        assertEquals("", missing.getApi());
        assertNull(helper.doRestService(head, missing, params()));
    }
}
