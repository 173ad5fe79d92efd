/*
 * Handler contract that CacheDataProcessing selects by Cacheable.key(): the two processing methods
 * run before the intercepted call, the two processed ones after it, with its result.
 */
package com.syrera.common.aop.cache.dataprocess;

import com.syrera.common.aop.cache.Cacheable;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 具体处理类的接口
 */
public interface IProcessingData {

	Object processingJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method);

	void processedObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result);

	Object processingObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method);

	void processedJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result);
}
