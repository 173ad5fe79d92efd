/*
 * Tests several small helpers, each in its own independent method. Property reads a properties
 * file. DBHelp builds a quoted SQL value list. MethodTools sorts method names into read-only or
 * not by prefix. FrameException and MethodException carry codes and messages. HttpHead splits a
 * server address into host and port and builds a request id. Only the Property test needs setup:
 * it writes a temporary file first.
 */
package com.syrera.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrera.common.communication.HttpHead;
import com.syrera.common.exception.FrameException;
import com.syrera.common.exception.MethodException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SmallToolsTest {

    @Test
    public void propertyReadsAFileAddingTheSuffix() throws Exception {
        // The temp name ends in .properties; the suffix is cut off below because Property is given
        // the path without it.
        File file = File.createTempFile("app", ".properties");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // empty= defines a key with an empty value, unlike absent, which is not in the file at
            // all.
            writer.write("name=value\nempty=\n");
        }
        String path = file.getPath();
        Property property = new Property(path.substring(0, path.length() - ".properties".length()));
        assertEquals("value", property.getProperty("name"));
        assertNull(property.getProperty("absent"));
        assertEquals("fallback", property.getProperty("absent", "fallback"));
        // A key that is present but empty returns its empty value, not the fallback.
        assertEquals("", property.getProperty("empty", "fallback"));
        try {
            // A null path must throw an IOException with this message; fail() catches the case
            // where nothing is thrown.
            new Property(null);
            fail();
        } catch (IOException e) {
            assertEquals("property file path is null!", e.getMessage());
        }
    }

    @Test
    public void dbHelpQuotesAndEscapes() {
        // Each value is wrapped in single quotes, with commas between, and an inner quote is
        // doubled, so O'Brien becomes 'O''Brien'.
        assertEquals("'1','O''Brien'", DBHelp.getInstance().getStringByList(Arrays.asList("1", "O'Brien")));
        // An empty list gives an empty string, not a pair of quotes.
        assertEquals("", DBHelp.getInstance().getStringByList(Collections.<String>emptyList()));
    }

    @Test
    public void readMethodsAreKnownByPrefix() {
        // Each prefix followed by A counts as read-only; the name is passed as the assertion
        // message, so a failure shows which prefix broke.
        for (String name : new String[] { "getA", "findA", "queryA", "listA", "selectA", "aroundA", "totalA" }) {
            assertTrue(name, MethodTools.getInstance().isOnlyRead(name));
        }
        assertFalse(MethodTools.getInstance().isOnlyRead("updateA"));
        // Capitalised Get with nothing after it is not treated as read-only.
        assertFalse(MethodTools.getInstance().isOnlyRead("Get"));
    }

    @Test
    public void exceptionsCarryTheirCodesAndMessages() {
        FrameException inner = new FrameException(1L, "inner text");
        // Wrapping a FrameException keeps the outer code but takes the inner message.
        FrameException outer = new FrameException(99000300001L, inner);
        assertEquals(99000300001L, outer.getErrorCode());
        assertEquals("inner text", outer.getErrorMessage());
        // Wrapping any other exception gives a message ending in that exception's toString: class
        // name, colon, message.
        assertTrue(new FrameException(2L, new IllegalStateException("boom")).getErrorMessage().endsWith("java.lang.IllegalStateException: boom"));
        MethodException method = new MethodException();
        // The no-argument MethodException has a fixed code and message.
        assertEquals(99000400003L, method.getErrorCode());
        assertEquals("Method is not available", method.getMessage());
    }

    @Test
    public void httpHeadAddressPartsAndRequestId() {
        HttpHead head = new HttpHead();
        // For a parseable URL, host and port come from it: localhost and 8443.
        head.setServerAddress("https://localhost:8443/api");
        assertEquals("localhost", head.getIpAddress());
        assertEquals(8443, head.getPort());
        // An unparseable address gives an empty host and port -1 instead of throwing.
        head.setServerAddress("not a url");
        assertEquals("", head.getIpAddress());
        assertEquals(-1, head.getPort());
        head.setConsumerCode("CC");
        // The id starts with the consumer code and a dash, and a second call returns the same id
        // rather than a new one.
        String requestId = head.getRequestID();
        assertTrue(requestId.startsWith("CC-"));
        assertEquals(requestId, head.getRequestID());
    }
}
