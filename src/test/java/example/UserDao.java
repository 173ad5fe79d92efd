/*
 * Counts real executions of a cached lookup, so a caller can see which answers skipped the method
 * body.
 */
package example;

import com.syrera.common.aop.cache.CacheKey;
import com.syrera.common.aop.cache.Cacheable;

public class UserDao {

    private int runs;

    @Cacheable(expire = 60)
    public String getUserName(@CacheKey Integer id) {
        // Only rises when the body really runs.
        runs++;
        return "user-" + id;
    }

    public int getRuns() {
        return runs;
    }
}
