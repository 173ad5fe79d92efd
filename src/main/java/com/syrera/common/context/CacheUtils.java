/*
 * Static facade over a shared RedisCacheUtil that reads and writes cache entries according to a
 * Cacheable annotation's value mode and expiry. getCacheObject and setExpireAfter each branch on
 * the mode (plain object, list, set or map) and call the matching RedisCacheUtil method, while the
 * remaining methods pass straight through to it. Every method uses the single static redisCache,
 * so setRedisCache must be called before any other method, or they throw NullPointerException.
 */
package com.syrera.common.context;

import com.syrera.common.aop.cache.Cacheable;
import com.syrera.common.aop.cache.redis.RedisCacheUtil;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CacheUtils {
    
    /**
     * Shared by all callers in the process and replaced as a whole by setRedisCache.
     */
    private static RedisCacheUtil<Object> redisCache;

    private CacheUtils() {

    }

    public static RedisCacheUtil<Object> getRedisCache() {
        return redisCache;
    }

    public static void setRedisCache(RedisCacheUtil<Object> redisCache) {
        CacheUtils.redisCache = redisCache;
    }

    /**
     * Returns null when the mode matches none of the four branches, so the caller cannot tell a
     * miss from an unhandled mode.
     */
    public static Object getCacheObject(Cacheable cache,String key){
        Object value = null;
        if(cache.valueMode() == Cacheable.ValueMode.DEFAULT){
            value = redisCache.getCacheObject(key);
        }else if (cache.valueMode() == Cacheable.ValueMode.LIST){
            value = redisCache.getCacheList(key);
        }else if (cache.valueMode() == Cacheable.ValueMode.SET){
            value = redisCache.getCacheSet(key);
        }else if (cache.valueMode() == Cacheable.ValueMode.MAP){
            value = redisCache.getCacheMap(key);
        }
        return value;
    }

    /**
     * Returns whatever the RedisCacheUtil setter returns, not necessarily the argument; a mode
     * with no case leaves the argument unchanged and writes nothing.
     */
    public static Object setExpireAfter(Cacheable cache,String key, Object value){
        int expire = cache.expire();
        switch (cache.valueMode()){
            case DEFAULT:
                value = setCacheObjectByDefault(key, value, expire);
                break;
            case LIST:
                value = setCacheObjectByList(key, value, expire);
                break;
            case SET:
                value = setCacheObjectBySet(key, value, expire);
                break;
            case MAP:
                value = setCacheObjectByMap(key, value, expire);
                break;
            default:
                break;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
	private static Object setCacheObjectByMap(String key, Object value, int expire) {

        // The list and map setters take no expiry, so the timeout is applied by a separate expire
        // call after the write; for example, expire 60 gives setCacheMap and then expire(key, 60).
        // Zero or a negative value skips that call.
        if (expire > 0) {
        	value = redisCache.setCacheMap(key, (Map<String,Object>)value);
            redisCache.expire(key, expire);
        } else {
        	value = redisCache.setCacheMap(key, (Map<String,Object>)value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
	private static Object setCacheObjectBySet(String key, Object value, int expire) {
        // The set and plain setters take the expiry directly; a value that is not a Set fails the
        // cast with ClassCastException.
        if (expire > 0) {
        	value = redisCache.setCacheSet(key, (Set<Object>) value, expire);
        } else {
        	value = redisCache.setCacheSet(key, (Set<Object>) value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
	private static Object setCacheObjectByList(String key, Object value, int expire) {
        if (expire > 0) {
        	value = redisCache.setCacheList(key, (List<Object>)value);
            redisCache.expire(key, expire);
        } else {
        	value = redisCache.setCacheList(key, (List<Object>)value);
        }
        return value;
    }

    private static Object setCacheObjectByDefault(String key,Object value, int expire){
        if (expire > 0) {
            value = redisCache.setCacheObject(key, value, expire);
        } else {
            value = redisCache.setCacheObject(key, value);
        }
        
        return value;
    }
    
    /**
     * Reads the entry stored under the key columnType, converted to typeOfT by
     * getCacheJsonToObject.
     */
    public static Object getColumnNameByColumnType(String columnType, Type typeOfT) {
		return redisCache.getCacheJsonToObject(columnType, typeOfT);
	}
    
    public static Object getDataByCacheKeyAndHashKey(String cacheKey, String hashKey) {
    	return redisCache.getDatasFromCacheMap(cacheKey, hashKey);
    }
    
    public static void deleteDataByCacheKeyAndHashKey(String cacheKey, String hashKey) {
    	redisCache.deleteDatasFromCacheMap(cacheKey, hashKey);
    }
}
