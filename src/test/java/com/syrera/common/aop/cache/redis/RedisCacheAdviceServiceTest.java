/*
 * Integration tests for the @Cacheable advice against a real local redis-server, through a Spring
 * context built from cache-test.xml. CachedDao and JsonDao count their real executions in static
 * runs fields, so each test checks how many calls got past the cache and what keys and values
 * landed in Redis. Before each test, Redis is emptied and CachedDao.runs is reset to zero.
 */
package com.syrera.common.aop.cache.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrera.common.aop.cache.CacheKey;
import com.syrera.common.aop.cache.Cacheable;
import com.syrera.common.aop.cache.Cacheable.KeyMode;
import com.syrera.common.aop.cache.Cacheable.ValueMode;
import com.syrera.common.aop.cache.dataprocess.IProcessingData;
import com.syrera.common.serialize.KryoRedisSerializer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisCacheAdviceServiceTest {

    /**
     * Default keys are this class name, then "." and the method name, then "." and the key value,
     * as in DAO + ".getName.1".
     */
    private static final String DAO = CachedDao.class.getName();

    private static ClassPathXmlApplicationContext context;

    private static RedisTemplate<String, Object> redis;

    private CachedDao dao;

    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void startContext() throws Exception {
        // LocalRedis sets the redis.port system property, so it has to run before the context is
        // created.
        LocalRedis.start();
        context = new ClassPathXmlApplicationContext("com/syrera/common/aop/cache/redis/cache-test.xml");
        redis = context.getBean("redisTemplate", RedisTemplate.class);
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @Before
    public void flush() {
        // Deletes every key, so no entry from an earlier test can turn a call into a hit.
        redis.delete(redis.keys("*"));
        dao = context.getBean(CachedDao.class);
        // The counter is static and shared by all tests, so it must be zeroed here.
        CachedDao.runs = 0;
    }

    @Test
    public void readMethodIsServedFromRedisAfterTheFirstCallWithItsExpiry() {
        assertEquals("name1", dao.getName(1));
        assertEquals("name1", dao.getName(1));
        // Only the first call ran; the second was answered from Redis.
        assertEquals(1, CachedDao.runs);
        assertEquals("name1", redis.opsForValue().get(DAO + ".getName.1"));
        long ttl = redis.getExpire(DAO + ".getName.1");
        // expire = 60 leaves a remaining TTL in the range 1 to 60 seconds.
        assertTrue(ttl > 0 && ttl <= 60);
    }

    @Test
    public void listAndSetValuesAreReadBackFromRedis() {
        assertEquals(Arrays.asList("a1", "a2"), dao.listNames("a"));
        assertEquals(Arrays.asList("a1", "a2"), dao.listNames("a"));
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2")), dao.selectTags("t"));
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2")), dao.selectTags("t"));
        // Two runs, one per method: each second call was read back from the Redis list or set.
        assertEquals(2, CachedDao.runs);
        assertEquals(2L, (long) redis.opsForSet().size(DAO + ".selectTags.t"));
    }

    @Test
    public void mapModeReadsAndWritesOneHashField() {
        Member member = new Member(7, "g1");
        assertEquals(member, dao.getMember(member));
        assertEquals(member, dao.getMember(new Member(7, "g1")));
        assertEquals(1, CachedDao.runs);
        // CUSTOMKEY with key "M" and fieldKey "group" names the hash "M:g1", and hashKey "id"
        // names the field ".7".
        assertEquals(member, redis.opsForHash().get("M:g1", ".7"));
        // Member 8 in the same group is a different field of the same hash, so it runs. Member 7
        // is still a hit, so runs ends at 2.
        dao.getMember(new Member(8, "g1"));
        assertEquals(member, dao.getMember(new Member(7, "g1")));
        assertEquals(2, CachedDao.runs);
    }

    @Test
    public void emptyMapResultIsAMiss() {
        dao.getEmptyMap("k");
        dao.getEmptyMap("k");
        // Both calls run, so an empty map result is not served from the cache.
        assertEquals(2, CachedDao.runs);
    }

    @Test
    public void keyModesGiveDistinctEntriesForDistinctArguments() {
        dao.getName(1);
        dao.getName(2);
        // Distinct ids give distinct keys, so each call runs.
        assertEquals(2, CachedDao.runs);
        dao.findBasic(1, new Member(1, "x"));
        dao.findBasic(1, new Member(2, "y"));
        dao.findBasic(2, new Member(1, "x"));
        // (1, x) and (2, x) run but (1, y) hits, so the BASIC key here leaves the Member argument
        // out.
        assertEquals(4, CachedDao.runs);
        dao.queryAll(1, "x");
        dao.queryAll(1, "y");
        dao.queryAll(1, "x");
        // (1, y) runs as a new key but the repeated (1, x) hits, so ALL puts every argument in the
        // key.
        assertEquals(6, CachedDao.runs);
        dao.queryAll(1, null);
        dao.queryAll(1, null);
        dao.getName(null);
        dao.getName(null);
        dao.queryIds(7L, Arrays.asList(1, 2));
        dao.queryIds(7L, new ArrayList<>(Arrays.asList(1, 2)));
        // The null-argument pairs and the two equal id lists add three runs between them.
        assertEquals(9, CachedDao.runs);
        // The list argument appears in the key through its toString, "[1, 2]".
        assertTrue(redis.hasKey(DAO + ".queryIds.7.[1, 2]"));
        dao.getCustom(new Member(1, "x"));
        dao.getCustom(new Member(1, "y"));
        dao.getCustom(new Member(2, "x"));
        dao.getCustom(new Member(null, "x"));
        // Three of the four calls run. (1, y) hits C:1 because only id is in the key. The null id
        // gives the bare key "C".
        assertEquals(12, CachedDao.runs);
        assertTrue(redis.hasKey("C:1") && redis.hasKey("C:2") && redis.hasKey("C"));
    }

    @Test
    public void writeMethodAlwaysRunsAndStoresItsResult() {
        dao.updateName(3);
        assertEquals("updated3", dao.updateName(3));
        // Both calls ran, so updateName is never served from the cache, yet its result is still
        // stored under the usual key.
        assertEquals(2, CachedDao.runs);
        assertEquals("updated3", redis.opsForValue().get(DAO + ".updateName.3"));
    }

    @Test
    public void aroundCacheKeepsJsonAndReadsBackTheDeclaredType() {
        JsonDao jsonDao = context.getBean(JsonDao.class);
        assertEquals(new Member(5, "json"), jsonDao.getMember(5));
        assertEquals(new Member(5, "json"), jsonDao.getMember(5));
        assertEquals(1, JsonDao.runs);
        // The stored value is JSON text starting with "{", yet the method still returns a Member
        // that equals a fresh one.
        assertTrue(((String) redis.opsForValue().get(JsonDao.class.getName() + ".getMember.5")).startsWith("{"));
    }

    @Test
    public void specialRequirementHandsTheMappedKeyToTheApplicationBean() {
        RegionProcess process = context.getBean(RegionProcess.class);
        // The bean is a singleton that outlives each test, so its state is cleared first.
        process.kept = null;
        assertEquals("region9", dao.getRegion(9));
        // After the first call the advice handed the result to the bean.
        assertEquals("region9", process.kept);
        assertEquals("region9", dao.getRegion(9));
        // The second call was answered from what the bean kept, so the method ran only once.
        assertEquals(1, CachedDao.runs);
        dao.getUnmapped(9);
        dao.getUnmapped(9);
        // Both getUnmapped calls run, so that key is never served from the cache.
        assertEquals(3, CachedDao.runs);
    }

    @Test
    public void kryoSerializerRoundTripsObjectsThroughRedis() {
        List<Member> members = new ArrayList<>(Arrays.asList(new Member(1, "a"), new Member(2, "b")));
        redis.opsForValue().set("kryo:list", members);
        redis.opsForValue().set("kryo:bean", members.get(0));
        assertEquals(members, redis.opsForValue().get("kryo:list"));
        // The Kryo serializer configured on the template brings back an equal list and bean.
        assertEquals(members.get(0), redis.opsForValue().get("kryo:bean"));
        KryoRedisSerializer<Object> serializer = new KryoRedisSerializer<Object>();
        assertNull(serializer.serialize(null));
        // The serializer turns null into null in both directions.
        assertNull(serializer.deserialize(null));
    }

    /**
     * equals and hashCode compare both fields, so values read back from Redis equal fresh
     * instances. The no-arg constructor and setters let deserializers build it.
     */
    public static class Member {
        private Integer id;
        private String group;

        public Member() {
        }

        public Member(Integer id, String group) {
            this.id = id;
            this.group = group;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Member && Objects.equals(id, ((Member) other).id)
                    && Objects.equals(group, ((Member) other).group);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, group);
        }
    }

    public static class CachedDao {
        /**
         * Counts executions that got past the proxy; flush zeroes it.
         */
        static int runs;

        @Cacheable(expire = 60)
        public String getName(@CacheKey Integer id) {
            runs++;
            return "name" + id;
        }

        @Cacheable(valueMode = ValueMode.LIST)
        public List<String> listNames(@CacheKey String prefix) {
            runs++;
            return Arrays.asList(prefix + 1, prefix + 2);
        }

        @Cacheable(valueMode = ValueMode.SET)
        public Set<String> selectTags(@CacheKey String prefix) {
            runs++;
            return new HashSet<>(Arrays.asList(prefix + 1, prefix + 2));
        }

        @Cacheable(key = "M", keyMode = KeyMode.CUSTOMKEY, valueMode = ValueMode.MAP, fieldKey = "group", hashKey = "id")
        public Member getMember(@CacheKey Member member) {
            runs++;
            return member;
        }

        @Cacheable(valueMode = ValueMode.MAP)
        public Map<String, Object> getEmptyMap(@CacheKey String key) {
            runs++;
            return new HashMap<>();
        }

        @Cacheable(keyMode = KeyMode.BASIC)
        public String findBasic(Integer id, Member member) {
            runs++;
            return "basic" + id;
        }

        @Cacheable(keyMode = KeyMode.ALL)
        public String queryAll(Integer id, String name) {
            runs++;
            return name + id;
        }

        @Cacheable(key = "C", keyMode = KeyMode.CUSTOMKEY, fieldKey = "id")
        public Member getCustom(@CacheKey Member member) {
            runs++;
            return member;
        }

        @Cacheable(keyMode = KeyMode.ALL)
        public Integer queryIds(long owner, List<Integer> ids) {
            runs++;
            return ids.size();
        }

        @Cacheable
        public String updateName(@CacheKey Integer id) {
            runs++;
            return "updated" + id;
        }

        @Cacheable(key = "REGION_LEVEL1_2_3_STATUS_0", hasSpecialRequirement = true)
        public String getRegion(@CacheKey Integer id) {
            runs++;
            return "region" + id;
        }

        @Cacheable(key = "UNMAPPED", hasSpecialRequirement = true)
        public String getUnmapped(@CacheKey Integer id) {
            runs++;
            return "unmapped" + id;
        }
    }

    public static class JsonDao {
        /**
         * flush does not reset this counter; only the JSON test reads it.
         */
        static int runs;

        @Cacheable
        public Member getMember(@CacheKey Integer id) {
            runs++;
            return new Member(id, "json");
        }
    }

    /**
     * The application's bean for REGION_LEVEL1_2_3_STATUS_0: answers with what it kept last.
     */
    public static class RegionProcess implements IProcessingData {
        /**
         * Package-private so the test can clear it and inspect what the advice handed over.
         */
        Object kept;

        public Object processingObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method) {
            return kept;
        }

        public void processedObjectData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result) {
            kept = result;
        }

        public Object processingJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method) {
            return kept;
        }

        public void processedJsonData(Cacheable cache, ProceedingJoinPoint pjp, Method method, Object result) {
            kept = result;
        }
    }
}
