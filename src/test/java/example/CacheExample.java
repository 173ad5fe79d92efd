package example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Calls a @Cacheable DAO method twice: the second answer comes from Redis.
 */
public class CacheExample {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example/example.xml")) {
            UserDao dao = context.getBean(UserDao.class);
            System.out.println("first:  " + dao.getUserName(42));
            System.out.println("second: " + dao.getUserName(42));
            System.out.println("DAO ran " + dao.getRuns() + " time(s)");
        }
    }
}
