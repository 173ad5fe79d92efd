/*
 * Routes the cache hooks of @Cacheable methods that set hasSpecialRequirement to a handler picked
 * by the annotation's key. Each of the four methods reads cache.key(), looks it up in a fixed
 * key-to-bean-name table, fetches that object through SpringContextUtil and passes the same call
 * to it as an IProcessingData. Keys absent from the table, and any exception, end in a null return
 * or a no-op.
 */
package com.syrera.common.aop.cache.dataprocess;

import com.syrera.common.aop.cache.Cacheable;
import com.syrera.common.context.SpringContextUtil;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存数据处理，这里的配置是可供扩展的！！！
 */
public class CacheDataProcessing implements ICacheDataProcess {

	private static final Logger LOG = LoggerFactory.getLogger(CacheDataProcessing.class);
	
	/**
	 * Fixed table from Cacheable.key() values to handler bean names, filled once in the static
	 * block; a key must match exactly, so a key with extra text gets no handler.
	 */
	private final static Map<String, String> cacheInterfaces = new ConcurrentHashMap<String, String>();
	
	/*缓存key与对应处理bean名称的映射，只有满足cacheInterfaces.containsKey(key)时才走处理类*/
	static{
		//地域行政编码:value
		cacheInterfaces.put("REGION_LEVEL1_2_3_STATUS_0", "regionServiceProcess");
		//商圈编码:value
		cacheInterfaces.put("BUSINESS_STATUS_0", "businesssServiceProcess");
		//服务点编码:value
		cacheInterfaces.put("POSITION_STATUS_0", "positionServiceProcess");
	}
	
	@Override
	public Object processingCacheJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method) {
		try{
			String key = cache.key();
			if (StringUtils.isNotEmpty(key) && cacheInterfaces.containsKey(key)) {
				// The cast assumes the named bean implements IProcessingData; a wrong type throws
				// ClassCastException, which the catch below logs.
				IProcessingData process = (IProcessingData) SpringContextUtil.getObject(cacheInterfaces.get(key));
				return process.processingJsonData(cache,  pjp, method);
			}
		}catch(Exception e){
			LOG.error("CacheDataProcessing.processingCacheData:",e);
		}
		// Null here means no handler or a failed handler, and RedisCacheAdviceService then treats
		// it as a cache miss and proceeds to the real method.
		return null;
	}

	
	@Override
	public void processedCacheObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result) {
		try {
			String key = cache.key();
			if (StringUtils.isNotEmpty(key) && cacheInterfaces.containsKey(key)) {
				IProcessingData process = (IProcessingData) SpringContextUtil.getObject(cacheInterfaces.get(key));
				process.processedObjectData(cache,  pjp, method, result);
			}
		}catch (Exception e) {
			LOG.error("CacheDataProcessing.processedCacheData:",e);
		}
	}

	@Override
	public void processedCacheJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result) {
		try {
			String key = cache.key();
			if (StringUtils.isNotEmpty(key) && cacheInterfaces.containsKey(key)) {
				IProcessingData process = (IProcessingData) SpringContextUtil.getObject(cacheInterfaces.get(key));
				process.processedJsonData(cache,  pjp, method, result);
			}
		}catch (Exception e) {
			LOG.error("CacheDataProcessing.processedCacheData:",e);
		}
	}

	@Override
	public Object processingCacheObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method) {
		try {
			String key = cache.key();
			if (StringUtils.isNotEmpty(key) && cacheInterfaces.containsKey(key)) {
				IProcessingData process = (IProcessingData) SpringContextUtil.getObject(cacheInterfaces.get(key));
				return process.processingObjectData(cache,  pjp, method);
			}
		}catch (Exception e) {
			LOG.error("CacheDataProcessing.processingCacheObjectData:",e);
		}
		return null;
	}
}
