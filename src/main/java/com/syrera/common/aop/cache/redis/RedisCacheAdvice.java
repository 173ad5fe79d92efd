/*
 * Around-advice entry points that cache the results of intercepted method calls.
 */
package com.syrera.common.aop.cache.redis;

import org.aspectj.lang.ProceedingJoinPoint;

public interface RedisCacheAdvice {

    Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable;

	Object aroundCache(ProceedingJoinPoint pjp) throws Throwable;
}
