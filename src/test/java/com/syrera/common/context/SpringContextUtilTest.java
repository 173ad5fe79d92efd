/*
 * SpringContextUtil, registered as a bean, makes its static lookups read from the context that was
 * refreshed. Beans are found by name or type, with null for missing ones. Messages use the default
 * locale unless a request is bound to the thread, in which case the locale comes from the
 * context's localeResolver.
 */
package com.syrera.common.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;

public class SpringContextUtilTest {

    @Test
    public void beansAndMessagesComeFromTheContext() {
        // The second locale is chosen to differ from the default, so the two messages can be told
        // apart.
        Locale other = Locale.FRENCH.equals(Locale.getDefault()) ? Locale.GERMAN : Locale.FRENCH;
        StaticMessageSource messages = new StaticMessageSource();
        messages.addMessage("greeting", Locale.getDefault(), "hello");
        messages.addMessage("greeting", other, "bonjour");
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(SpringContextUtil.class);
            context.registerBean("messageSource", StaticMessageSource.class, () -> messages);
            context.registerBean("localeResolver", FixedLocaleResolver.class, () -> new FixedLocaleResolver(other));
            context.refresh();

            assertSame(messages, SpringContextUtil.getObject("messageSource"));
            assertSame(messages, SpringContextUtil.getObject(StaticMessageSource.class));
            // An unknown name or an unmatched type gives null rather than an exception.
            assertNull(SpringContextUtil.getObject("missing"));
            assertNull(SpringContextUtil.getObject(Thread.class));

            // With no request bound, the lookup uses the default locale and returns "hello".
            assertEquals("hello", SpringContextUtil.getMessage("greeting"));
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
            try {
                assertEquals("bonjour", SpringContextUtil.getMessage("greeting"));
            } finally {
                // Resetting in finally keeps the bound request from leaking into later code on
                // this thread.
                RequestContextHolder.resetRequestAttributes();
            }
        }
    }
}
