/*
 * Wraps @Cacheable methods in a read-through cache through two around advices sharing one key
 * builder and one hook dispatcher: aroundAdvice stores plain objects through CacheUtils and can
 * keep values as hash fields, while aroundCache stores JSON through redisCache. Each call resolves
 * the target method, builds the key with getCacheKey and, only when MethodTools judges the method
 * name read-only, tries the cache or the special-requirement hook first. On a miss, or for any
 * other name, it proceeds, writes the result back and then runs the post hook; errors are logged
 * and rethrown.
 */
package com.syrera.common.aop.cache.redis;

import com.syrera.common.aop.cache.CacheKey;
import com.syrera.common.aop.cache.Cacheable;
import com.syrera.common.aop.cache.dataprocess.ICacheDataProcess;
import com.syrera.common.context.CacheUtils;
import com.syrera.common.util.AopTargetUtils;
import com.syrera.common.util.MethodTools;
import com.syrera.common.util.StringTools;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description: 基于@Cacheable注解的Redis缓存环绕处理<br>
 */
public class RedisCacheAdviceService implements RedisCacheAdvice {

    private static final Logger LOG = LoggerFactory.getLogger(RedisCacheAdviceService.class); 

    /**
     * Used only by aroundCache to read and write JSON; aroundAdvice goes through CacheUtils
     * instead.
     */
    @Autowired
    private RedisCacheUtil<Object> redisCache;
    
    /**
     * Hook dispatcher, called only when the annotation sets hasSpecialRequirement.
     */
    @Autowired
    private ICacheDataProcess cacheDataProcessing;
    
    @Override
    public Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable {
    	Object value = null;
        try {
        	//缓存
            Method method = getMethod(pjp);
            Cacheable cache = method.getAnnotation(Cacheable.class);
            String methodNameNoParas = pjp.getSignature().getName();
            String[] key = getCacheKey(pjp, cache, method, ":");
            // Only read-only method names consult the cache; for any other name the method always
            // runs and its result overwrites the cached entry.
            final boolean onlyRead = MethodTools.getInstance().isOnlyRead(methodNameNoParas);
            boolean hasSpecialRequirement = cache.hasSpecialRequirement();
            
            if(onlyRead){
            	if (hasSpecialRequirement) {
            		value = cacheDataProcessing.processingCacheObjectData(cache, pjp, method);
            	}else if(cache.valueMode() == Cacheable.ValueMode.MAP && key.length>1 && null!= key[1]){
            		value = CacheUtils.getDataByCacheKeyAndHashKey(key[0], key[1]);
            	}else{
            		value = CacheUtils.getCacheObject(cache, key[0]);
            	}
            	//修正校验
            	boolean valueMapType = (value instanceof Map);
            	// Hit rules: in MAP mode a non-null non-Map value or a non-empty Map is a hit and
            	// an empty Map is a miss, so {} triggers a reload; in other modes any non-null
            	// value is a hit.
            	final boolean mapValue = (cache.valueMode() == Cacheable.ValueMode.MAP && 
            			!valueMapType  && null!= value);
            	final boolean mapValueContainsVal = (cache.valueMode() == Cacheable.ValueMode.MAP && 
            			valueMapType && MapUtils.isNotEmpty((Map<?, ?>)value));
            	final boolean normalValue = (cache.valueMode() != Cacheable.ValueMode.MAP  && null!= value);
            	if (mapValue || mapValueContainsVal|| normalValue ) {
					return value;
				}
            }
            //获取数据逻辑代码
            value = pjp.proceed();
            // A non-Map result with a hash key is wrapped as a single-entry map, e.g. hash key
            // ".9" and result u give {".9": u} under key[0]; a Map result, or MAP mode without a
            // hash key, is stored as is.
            if(cache.valueMode() == Cacheable.ValueMode.MAP && !(value instanceof Map) && key.length>1 && null!= key[1]){
            	Map<String,Object> hashMap = new HashMap<String,Object>();
            	hashMap.put(key[1], value);
            	CacheUtils.setExpireAfter(cache, key[0], hashMap);
            }else{
            	CacheUtils.setExpireAfter(cache, key[0], value);
            }
            if (hasSpecialRequirement) {
            	cacheDataProcessing.processedCacheObjectData(cache, pjp, method, value);
            }
            return value;
        } catch (Throwable e) {
            LOG.error("RedisCacheAdviceService.aroundAdvice:Exception:",e);
            throw e;
        }
    }

	private String[] getCacheKey(ProceedingJoinPoint pjp, Cacheable cache, Method method, String separatrix) {
		StringBuilder buf = new StringBuilder();
        buf.append(pjp.getTarget().getClass().getName())
				.append(".")
				.append(pjp.getSignature().getName());
        String cacheKey = cache.key();
        Cacheable.KeyMode keyMode = cache.keyMode();
        String[] fieldKeys = cache.fieldKey();
        // Field values are joined with the caller's separator (":" from aroundAdvice, "." from
        // aroundCache) but hash values always with ".", so one annotation yields different keys in
        // the two advices.
        Object[] args = pjp.getArgs();
        //fieldKey的值
        String fieldKeyValue = constructFieldKeyValue(method, fieldKeys, args,separatrix);
        //hashkey的值
        String hashKeyValue = constructFieldKeyValue(method, cache.hashKey(), args,".");
        if (StringUtils.isNotEmpty(cacheKey)) {
        	 buf.append(".").append(cacheKey);
        }
        //缓存key模型,默认的通过@CacheKey实现key的标记(防止注解没有声明的Key的重复)
        switch (keyMode) {
			case DEFAULT:
				 keyModeByDefault(pjp, buf, args);
				break;
			case BASIC:
				keyModeByBasic(buf, args);
				break;
			case ALL:
				keyModeByAll(buf, args);
				break;
			case CUSTOMKEY:
				//对于自定义HashKey的字符特殊处理
				if (cache.valueMode() == Cacheable.ValueMode.MAP) {
					StringBuilder customersbu = new StringBuilder();
					if(StringUtils.isNotEmpty(fieldKeyValue)){
						customersbu.append(cacheKey).append(fieldKeyValue);
					}else{
						customersbu.append(cacheKey);
					}
					// The second element is null when hashKey is empty, which aroundAdvice checks
					// before any hash access.
					return new String[] { customersbu.toString(), hashKeyValue };
				}else{
					// e.g. key USER with field values 7 and a gives "USER:7:a" in aroundAdvice and
					// "USER.7.a" in aroundCache.
					StringBuilder customersbu = keyModeByCustomKey(cacheKey, fieldKeyValue); 
					return new String[] { customersbu.toString() };
				}
			default:
				break;
		}
        //非CUSTOMKEY模式下把hashKey的值追加到key上
        if(keyMode != Cacheable.KeyMode.CUSTOMKEY &&  StringUtils.isNotEmpty(hashKeyValue)){
        	// Outside CUSTOMKEY the hash value becomes a plain suffix such as ".9", and the key
        	// array keeps one element.
        	buf.append(hashKeyValue);
        }
        return new String[] { buf.toString() };
	}

	/**
	 * @Description: 缓存key的一个值构造-配合keyMode使用
	 * 如果fieldKeys为空的时候,返回null
	 * @param method
	 * @param fieldKeys
	 * @param args
	 * @return
	 */
	private String constructFieldKeyValue(Method method, String[] fieldKeys, Object[] args, String separatrix) {
		if(StringUtils.isEmpty(separatrix))
		{
			separatrix = ".";
		}
		// Stays null when fieldKeys is empty; with keys given but every value empty the result is
		// "", not null.
		String result = null;
		if (ArrayUtils.isNotEmpty(fieldKeys)) {
        	StringBuilder sbui = new StringBuilder();
        	//解析具体的指定字段的属性值
        	String[] fieldKeyValues = AopTargetUtils.parseKey(fieldKeys, method, args);
        	// Empty values are skipped and each kept value is prefixed, so a non-empty result
        	// always starts with the separator.
        	for(String fieldValue : fieldKeyValues){
        		if(StringUtils.isNotEmpty(fieldValue))
        			sbui.append(separatrix).append(fieldValue);
        	}
        	result = sbui.toString();
		}
		return result;
	}

	/**
	 * @Description: 自定义key的模式，就为cacheKey&&fieldKeyValue的组合[项目里面都要指定cacheKey，强制要求！(防止不同表之间的数据缓存冲突)]
	 * @param cacheKey
	 * @param fieldKeyValue
	 * @return
	 */
	private StringBuilder keyModeByCustomKey(String cacheKey, String fieldKeyValue) {
		// No separator goes between the parts because fieldKeyValue already begins with one.
		StringBuilder customersbu = new StringBuilder();
		if(StringUtils.isNotEmpty(cacheKey)){
			customersbu.append(cacheKey);
		
		}
		if(StringUtils.isNotEmpty(fieldKeyValue)){
			customersbu.append(fieldKeyValue);
		}
		return customersbu;
	}

	/**
	 * Each argument is rendered with toString, and a null one as "null".
	 */
	private static void keyModeByAll(StringBuilder buf, Object[] args) {
		for (Object arg : args) {
		    buf.append(".").append(arg);
		}
	}

	/**
	 * Arguments failing StringTools.checkBaseParamType are dropped, so calls differing only in
	 * those arguments share one key.
	 */
	private void keyModeByBasic(StringBuilder buf, Object[] args) {
		for (Object arg : args) {
			//只取基本数据类型的参数作为key
		    if (StringTools.checkBaseParamType(arg)) {
		        buf.append(".").append(arg.toString());
		    }
		}
	}

	private void keyModeByDefault(ProceedingJoinPoint pjp, StringBuilder buf, Object[] args) {
		//是否有@CacheKey，如果有则放到key里面
		Annotation[][] pas = ((MethodSignature) pjp.getSignature()).getMethod().getParameterAnnotations();
		for (int i = 0; i < pas.length; i++) {
		    for (Annotation an : pas[i]) {
		        if (an instanceof CacheKey) {
		            buf.append(".").append(args[i]);
		            break;
		        }
		    }
		}
	}

	@Override
	public Object aroundCache(ProceedingJoinPoint pjp) throws Throwable {
		Object result = null;
        try {
        	//缓存
            Method method = getMethod(pjp);
            Cacheable cacheable = method.getAnnotation(Cacheable.class);
            String[] key = getCacheKey(pjp, cacheable, method, ".");
            // The declared return type drives JSON deserialization of the cached entry.
            Class returnType = ((MethodSignature) pjp.getSignature()).getReturnType();
            String methodNameNoParas = pjp.getSignature().getName();
            final boolean onlyRead = MethodTools.getInstance().isOnlyRead(methodNameNoParas);
            boolean hasSpecialRequirement = cacheable.hasSpecialRequirement();
            if(onlyRead){
            	if (hasSpecialRequirement) {
            		result = cacheDataProcessing.processingCacheJsonData(cacheable, pjp, method);
            	}else{
            		result = redisCache.getCacheJsonToObject(key[0], returnType);
            	}
            	// A null read, from redisCache or the hook, counts as a miss.
            	if (null != result) {
					return result;
				}
            }
            //获取数据逻辑代码
            result = pjp.proceed();
            // An expire of zero or less stores without an expiry argument; a positive value is
            // passed as is.
            if (cacheable.expire() <= 0) {
            	redisCache.setCacheObjectToJson(key[0], result);
            }else{
            	redisCache.setCacheObjectToJson(key[0], result, cacheable.expire());
            }
            if (hasSpecialRequirement) {
            	cacheDataProcessing.processedCacheJsonData(cacheable, pjp, method, result);
            }
            return result;
        }catch (Throwable e) {
            LOG.error("RedisCacheAdviceService.aroundCache:Exception:",e);
            throw e;
        }
	}
	
	/**
	 * @Description: 按声明的参数类型获取目标类上的方法
	 * @param pjp
	 * @return
	 */
	private Method getMethod(ProceedingJoinPoint pjp) {
	    // The lookup uses the advised method's declared parameter types, so interface, superclass
	    // and primitive parameters and null arguments are found too. On a miss it logs and
	    // returns null.
	    Class[] argTypes = ((MethodSignature) pjp.getSignature()).getParameterTypes();
	    Method method = null;
	    try {
	        method = pjp.getTarget()
	                    .getClass()
	                    .getMethod(pjp.getSignature().getName(), argTypes);
	    } catch (NoSuchMethodException e) {
	    	LOG.error("RedisCacheAdviceService.getMethod:NoSuchMethodException:",e);
	    } catch (SecurityException e) {
	    	LOG.error("RedisCacheAdviceService.getMethod:SecurityException:",e);
	    }
	    return method;
	}

	/**
	 * Returns null without proceeding or touching the cache.
	 */
	public Object evict(ProceedingJoinPoint pjp) {
		return null;

	}
}
