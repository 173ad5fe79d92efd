/*
 * Contract for choosing, reading and resetting the data source name used around intercepted method
 * calls.
 */
package com.syrera.common.aop.db;

import org.aspectj.lang.JoinPoint;

public interface DataSourceAspect {

    String DEFAULT_SOURCE = null;

    public abstract void restore(JoinPoint point);

    public abstract void set(JoinPoint point);
    
    public abstract String get();
    
    public abstract void clear();

}
