/*
 * Checks routing over three data sources from routing.xml. Each source gets its own who table
 * holding its own name, so a query's answer shows which source served it. Two reads must reach r1
 * and r2 once each, an insert must land on rw, and once the routing state is cleared the
 * dataSource bean answers from rw.
 */
package com.syrera.common.aop.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.sql.DataSource;

import org.aspectj.lang.JoinPoint;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class DynamicDataSourceTest {

    @Test
    public void readsRotateOverReadOnlySourcesAndWritesGoToRwMysql() {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("com/syrera/common/aop/db/routing.xml")) {
            // The tables are created directly on each source, outside the routing.
            for (String name : new String[] { "rw", "r1", "r2" }) {
                JdbcTemplate jdbc = new JdbcTemplate(context.getBean(name, DataSource.class));
                jdbc.execute("create table who (name varchar(10))");
                jdbc.update("insert into who values (?)", name);
            }
            Dao dao = context.getBean(Dao.class);
            // Compared as a set: two reads reach both read-only sources once each, in either
            // order.
            assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), new HashSet<>(Arrays.asList(dao.queryWho(), dao.queryWho())));
            dao.insertWho("new");
            JdbcTemplate rw = new JdbcTemplate(context.getBean("rw", DataSource.class));
            // Counted on rw directly, which proves the write was routed there.
            assertEquals(Integer.valueOf(1), rw.queryForObject("select count(*) from who where name = ?", Integer.class, "new"));

            RoutingAspect aspect = context.getBean(RoutingAspect.class);
            // Called outside any advised method, to check that restore undoes a choice made on
            // this thread.
            aspect.setDataSourceName("queryWho", aspect.sourceMap);
            aspect.restore(null);
            assertNull(aspect.get());
            // With no source chosen, the dataSource bean answers from rw, the only table holding
            // that row.
            assertEquals("rw", new JdbcTemplate(context.getBean("dataSource", DataSource.class)).queryForObject("select name from who where name <> ?", String.class, "new"));
            aspect.clear();
        }
    }

    /**
     * The application's aspect: routes by the advised method's name.
     */
    public static class RoutingAspect extends DataSourceAspectService {
        /**
         * Injected from routing.xml and passed on, with the method name, to setDataSourceName.
         */
        Map<Object, Object> sourceMap;

        public void setSourceMap(Map<Object, Object> sourceMap) {
            this.sourceMap = sourceMap;
        }

        @Override
        public void set(JoinPoint jp) {
            // Routes by the advised method's simple name, such as queryWho or insertWho.
            setDataSourceName(jp.getSignature().getName(), sourceMap);
        }
    }

    public static class Dao {
        private final JdbcTemplate jdbc;

        public Dao(DataSource dataSource) {
            this.jdbc = new JdbcTemplate(dataSource);
        }

        public String queryWho() {
            return jdbc.queryForObject("select name from who", String.class);
        }

        public void insertWho(String name) {
            jdbc.update("insert into who values (?)", name);
        }
    }
}
