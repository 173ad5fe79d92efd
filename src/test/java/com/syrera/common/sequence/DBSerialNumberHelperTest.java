/*
 * These tests check that DBSerialNumberHelper builds a serial from a rule name using rules parsed
 * from rules.xml into its static map. The result is a prefix, a date and the subclass's counter
 * value padded with zeros. With no rules loaded it returns "" without consulting the counter.
 */
package com.syrera.common.sequence;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DBSerialNumberHelperTest {

    /**
     * The application's part: the serial from its own counter, here 42.
     */
    static class FixedSerial extends DBSerialNumberHelper {
        /**
         * Counts how often the helper asked for a counter value.
         */
        int calls;

        @Override
        protected String getSerialNumber(SerialNumberInfo info, String uid) {
            calls++;
            return SerialNumberRuleUtil.format(info, 42);
        }
    }

    @Test
    public void loadedRulesGivePrefixDateAndPaddedSerial() throws Exception {
        FixedSerial helper = new FixedSerial();
        // The map is static and shared, so it is cleared first; with it empty, "order" gives ""
        // and the counter is never called.
        DBSerialNumberHelper.getNumberMap().clear();
        assertEquals("", helper.getSerialNumber("order", "u1"));
        assertEquals(0, helper.calls);

        String path = new File(getClass().getResource("rules.xml").toURI()).getPath();
        assertEquals(2, SerialNumberRuleUtil.analysisRuleXML(path).size());
        // analysisRuleXML only returns the two parsed rules; the map fills only through the putAll
        // below.
        assertEquals(0, DBSerialNumberHelper.getNumberMap().size());
        DBSerialNumberHelper.getNumberMap().putAll(SerialNumberRuleUtil.analysisRuleXML(path));
        // The "order" rule gives ORD, the date as yyyyMMdd, and 42 padded to six digits (000042);
        // "invoice" gives INV, yyMM and 0042.
        assertEquals("ORD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "000042", helper.getSerialNumber("order", "u1"));
        assertEquals("INV" + new SimpleDateFormat("yyMM").format(new Date()) + "0042", helper.getSerialNumber("invoice", "u1"));
        assertEquals("", helper.getSerialNumber("unknown", "u1"));
        // The three calls after loading each consulted the counter, including the unknown name,
        // which still yields "".
        assertEquals(3, helper.calls);
    }
}
