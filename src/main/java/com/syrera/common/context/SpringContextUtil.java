package com.syrera.common.context;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.LocaleResolver;

/**
 * The context is kept in a static field so static callers can reach beans. It stays null until
 * Spring calls setApplicationContext, so this class must be declared as a bean.
 */
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    private static String portalPre;

    public static String getPortalPre() {
        return portalPre;
    }

    public static void setPortalPre(String portalPre) {
        SpringContextUtil.portalPre = portalPre;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.context.ApplicationContextAware#setApplicationContext
     * (org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    /**
     * Get the stored application context
     * 
     * @return the application context
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * get a bean by name, or null if it cannot be obtained
     * 
     * @param beanName
     * @return
     */
    public static <T> T getObject(String beanName) {
        // Any failure returns null: a missing bean, or an unset context through its
        // NullPointerException. The cast is unchecked, so a wrong T fails later at the caller.
        T object = null;
        try {
            object = (T) applicationContext.getBean(beanName);
        } catch (Exception e) {
            return null;
        }
        return object;
    }

    /**
     * get a bean by type, or null if it cannot be obtained
     * 
     * @param requiredType
     * @return
     */
    public static <T> T getObject(Class<T> requiredType) {
        T object = null;
        try {
            object = applicationContext.getBean(requiredType);
        } catch (Exception e) {
            return null;
        }
        return object;
    }

    /**
     * Resolve a message, using the current request's locale when available
     * 
     * @param code
     * @param args
     * @return
     */
    public static String getMessage(String code, Object[] args) {
        Locale locale = Locale.getDefault();
        // Falls back to the JVM default locale when there is no current request, no LocaleResolver
        // bean, or the resolver returns null.
        LocaleResolver localeResolver = getObject(LocaleResolver.class);
        if (null != RequestContextHolder.getRequestAttributes() && null != localeResolver) {
            // Assumes the request attributes are servlet based; any other kind would throw
            // ClassCastException here.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            Locale requestLocale = localeResolver.resolveLocale(request);
            if(null != requestLocale){
            	locale = requestLocale;
            }
        }
        // Unlike getObject, this throws when the context is unset or the code cannot be resolved.
        return applicationContext.getMessage(code, args, locale);
    }

    /**
     * Resolve a message without arguments
     * 
     * @param code
     * @return
     */
    public static String getMessage(String code) {
        return getMessage(code, null);

    }

}
