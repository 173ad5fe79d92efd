/*
 * Tests BeanCopyUtil on an Order bean in two steps: a plain copy into another Order, then a copy
 * into OrderText, whose String fields hold flattened forms of the int array and the mixed list.
 * The mapping config is registered between the two copies, before the copy that passes true. Item
 * has fixed defaults, so its flattened text is known in advance. ArrayToString is also checked on
 * its own at the end.
 */
package com.syrera.common.util;

import static org.junit.Assert.assertEquals;

import com.alibaba.tamper.core.config.BeanMappingConfigHelper;
import com.syrera.common.util.stringutil.ArrayToString;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeanCopyUtilTest {

    /**
     * Default values c1 and 2 give the code=c1&count=2 text that the mapped items string expects
     * for this element.
     */
    public static class Item {
        private String code = "c1";
        private Integer count = 2;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

    /**
     * Source bean: numbers and items are not Strings, but OrderText holds them as Strings under
     * the same property names.
     */
    public static class Order {
        private String name;
        private int[] numbers;
        private List<Object> items;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int[] getNumbers() {
            return numbers;
        }

        public void setNumbers(int[] numbers) {
            this.numbers = numbers;
        }

        public List<Object> getItems() {
            return items;
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }
    }

    /**
     * Target bean with Order's property names but all String fields, so only name can be copied
     * unchanged.
     */
    public static class OrderText {
        private String name;
        private String numbers;
        private String items;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumbers() {
            return numbers;
        }

        public void setNumbers(String numbers) {
            this.numbers = numbers;
        }

        public String getItems() {
            return items;
        }

        public void setItems(String items) {
            this.items = items;
        }
    }

    @Test
    public void plainCopyAndConfiguredMappingToText() {
        Order order = new Order();
        order.setName("first");
        order.setNumbers(new int[] { 1, 2, 3 });
        order.setItems(Arrays.<Object>asList("a", new Item()));

        Order copy = new Order();
        // Same-class copy; only name and the items text are asserted, not numbers.
        BeanCopyUtil.getInstance().copyProperties(order, copy, false);
        assertEquals("first", copy.getName());
        // Items are compared through toString, so the check passes whether the list was shared or
        // copied.
        assertEquals(order.getItems().toString(), copy.getItems().toString());

        // Registered before the Order-to-OrderText copy, whose expected strings below rely on this
        // mapping.
        BeanMappingConfigHelper.getInstance().registerConfig("com/syrera/common/util/order-mapping.xml");
        // The null element shows how a missing entry is rendered: as the text null between a and
        // the Item.
        order.setItems(Arrays.<Object>asList("a", null, new Item()));
        OrderText text = new OrderText();
        BeanCopyUtil.getInstance().copyProperties(order, text, true);
        assertEquals("first", text.getName());
        assertEquals("123", text.getNumbers());
        // List elements are joined with no separator: a, then null, then the Item written as
        // name=value pairs joined by &.
        assertEquals("anullcode=c1&count=2", text.getItems());
        // ArrayToString alone joins 1 and null into 1null, matching how null was rendered inside
        // the list.
        assertEquals("1null", new ArrayToString().convert(new Integer[] { 1, null }, String.class));
    }
}
