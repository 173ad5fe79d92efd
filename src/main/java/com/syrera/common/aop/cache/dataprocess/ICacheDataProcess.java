package com.syrera.common.aop.cache.dataprocess;

import com.syrera.common.aop.cache.Cacheable;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 缓存数据处理
 */
public interface ICacheDataProcess {
	
	/**
	 * @Description: 加载缓存前的处理，这里返回真实对象，由其解析后再缓存对应的key-json值的
	 * @param cache
	 * @param pjp
	 * @param method
	 */
	Object processingCacheJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method);
	
	/**
	 * @Description: 对处理后的结果进行后处理
	 * @param cache
	 * @param pjp
	 * @param method
	 * @param result
	 */
	void   processedCacheObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result);

	/**
	 * @Description: 加载缓存前的处理，返回缓存对象
	 * @param cache
	 * @param pjp
	 * @param method
	 */
	Object processingCacheObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method);

	/**
	 * Called after the result has been stored as JSON. CacheDataProcessing logs and swallows any
	 * exception raised here.
	 */
	void processedCacheJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result);
}
