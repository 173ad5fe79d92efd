/*
 * Wraps a RedisTemplate for value, list, set and hash caching, and stores objects as fastjson
 * text. Every method goes straight to the template, so setRedisTemplate must run before any other
 * call. The write methods return the template's operations object for the structure they touched,
 * so a caller can issue further commands on it. The JSON pair writes a JSON string cast to T and
 * reads it back by parsing into the type the caller asks for.
 */
package com.syrera.common.aop.cache.redis;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.SetOperations;
import org.springframework.data.redis.core.ValueOperations;

/**
 * Redis access over a RedisTemplate with string keys. A list or set write replaces what the key
 * held, a map write adds its fields to the hash; expiries are in seconds. Lists and sets read
 * back as null when the key holds none.
 */
public class RedisCacheUtil<T> {

    /**
     * Null until setRedisTemplate is called; each method dereferences it without a check.
     */
    private RedisTemplate<String, T> redisTemplate;

    public void setRedisTemplate(RedisTemplate<String, T> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public ValueOperations<String, T> setCacheObject(String key, T value) {
        ValueOperations<String, T> operation = redisTemplate.opsForValue();
        operation.set(key, value);
        return operation;
    }

    public ValueOperations<String, T> setCacheObject(String key, T value, int expire) {
        ValueOperations<String, T> operation = redisTemplate.opsForValue();
        operation.set(key, value, expire, TimeUnit.SECONDS);
        return operation;
    }

    public T getCacheObject(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public ListOperations<String, T> setCacheList(String key, List<T> dataList) {
        // Deleting first is what makes the write a replacement: rightPushAll alone would append to
        // any list already under the key. A null or empty list therefore leaves the key deleted.
        redisTemplate.delete(key);
        ListOperations<String, T> operation = redisTemplate.opsForList();
        if (null != dataList && !dataList.isEmpty()) {
            // Right pushes keep the caller's order, so [a, b] reads back as [a, b].
            operation.rightPushAll(key, dataList);
        }
        return operation;
    }

    public List<T> getCacheList(String key) {
        // The range 0 to -1 covers the whole list.
        List<T> dataList = redisTemplate.opsForList().range(key, 0, -1);
        // An empty list and an absent key both come back as null, so callers cannot tell them
        // apart.
        return null == dataList || dataList.isEmpty() ? null : dataList;
    }

    public SetOperations<String, T> setCacheSet(String key, Set<T> dataSet) {
        redisTemplate.delete(key);
        SetOperations<String, T> operation = redisTemplate.opsForSet();
        if (null != dataSet && !dataSet.isEmpty()) {
            // The members go in as one varargs call.
            operation.add(key, (T[]) dataSet.toArray());
        }
        return operation;
    }

    public SetOperations<String, T> setCacheSet(String key, Set<T> dataSet, int expire) {
        // The expiry is set after the write because setCacheSet deletes the key and with it any
        // old expiry. An empty set leaves no key, so there is nothing to expire.
        SetOperations<String, T> operation = setCacheSet(key, dataSet);
        expire(key, expire);
        return operation;
    }

    public Set<T> getCacheSet(String key) {
        Set<T> dataSet = redisTemplate.opsForSet().members(key);
        return null == dataSet || dataSet.isEmpty() ? null : dataSet;
    }

    public HashOperations<String, String, T> setCacheMap(String key, Map<String, T> dataMap) {
        // No delete here: existing fields not in dataMap survive, and a null or empty map writes
        // nothing.
        HashOperations<String, String, T> operation = redisTemplate.opsForHash();
        if (null != dataMap && !dataMap.isEmpty()) {
            operation.putAll(key, dataMap);
        }
        return operation;
    }

    public Map<String, T> getCacheMap(String key) {
        HashOperations<String, String, T> operation = redisTemplate.opsForHash();
        // Unlike the list and set reads, this is not mapped to null; a missing key gives the empty
        // map that Redis returns.
        return operation.entries(key);
    }

    /**
     * One field of the hash under key, or null.
     */
    public T getDatasFromCacheMap(String key, String hashKey) {
        HashOperations<String, String, T> operation = redisTemplate.opsForHash();
        return operation.get(key, hashKey);
    }

    public void deleteDatasFromCacheMap(String key, String hashKey) {
        redisTemplate.opsForHash().delete(key, hashKey);
    }

    public Boolean expire(String key, int expire) {
        // The Boolean comes from the template; Redis reports false when the key does not exist.
        return redisTemplate.expire(key, expire, TimeUnit.SECONDS);
    }

    /**
     * Stores the value as JSON text.
     */
    public ValueOperations<String, T> setCacheObjectToJson(String key, Object value) {
        // The JSON string is stored through the T-typed template, so the template's value
        // serializer receives a String.
        return setCacheObject(key, (T) JSON.toJSONString(value));
    }

    public ValueOperations<String, T> setCacheObjectToJson(String key, Object value, int expire) {
        return setCacheObject(key, (T) JSON.toJSONString(value), expire);
    }

    /**
     * Reads the JSON text under key back as typeOfT, or null when the key is absent.
     */
    public Object getCacheJsonToObject(String key, Type typeOfT) {
        // Read untyped so the JSON text can be taken through toString whatever object the
        // serializer hands back.
        Object json = redisTemplate.opsForValue().get(key);
        return null == json ? null : JSON.parseObject(json.toString(), typeOfT);
    }
}
