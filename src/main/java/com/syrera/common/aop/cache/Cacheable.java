package com.syrera.common.aop.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解主要是application启动获取cache全局对象不需要在进行操作
 * 使用范围：在指定的方法字段进行标注
 * 该注解只能声明在方法级别上,不支持类，属性级别上级声明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cacheable{
	
    /**
     * Cache keys to use for result caching.
     */
	String key() default "";
	
	/**
	 * 使用系统默认的key进行跟踪,具体策略使用在dao层获取参数为基本数据类型值（不仅是基本数据类型，包括String，Double，Boolean等）
	 * 除此之外就是对参数加上@CacheKey注解
	 */
	KeyMode keyMode() default KeyMode.DEFAULT;
	
	/**
	 * @Description: 设置有效时间,参数为int类型
	 * @return
	 */
	int expire() default 0;
	
	/**
	 * @Description:指定被@CacheKey参数下的字段作为Key，该参数指字段名（也就说field）
	 * 可以支持多个以数组的形式进行传递
	 * 对该参数的支持用法：在调用该方法的传递参数的字段的变量属性上加上对应的字段
	 * 「示例如下：」
	 *   public UserEntity  getUserEntity(@CacheKey UserEntity vo){
	 *         
	 *   }
	 * 注意：该方法只是对该注解@Cacheable的key一个支持，即动态处理
	 * 在本Annotation里面其实就是先检查......
	 * 第一，是否使用了keyMode的customkey，再检查是否有@cachekey存在，当然fieldkey 是对应于@cacheKey的一个细化处理，
	 *  一定是先满足上面一，二中一种，才可以到第三个。......
	 */
	String[] fieldKey() default {};

	/**
	 * 
	 * @Description: 是否有自定义的需求，进行相关的定制需求-此时需要对应于一个实体类进行处理
	 * 和condition的用法很类似
	 * @return 默认是false
	 */
	boolean hasSpecialRequirement() default false;
	 
	/**
	 * 配置的key使用SPEL表达式，即根据该表达式来返回真假  
     * @return
     */
	String[] conditions() default {};

	 /**
	  * key的模式
	  */
	enum KeyMode{
		DEFAULT,
		BASIC,
		ALL,
		CUSTOMKEY
	}
	
	/**
	 * Only MAP changes the Redis advice, which then reads and writes one hash field under key and
	 * hashKey.
	 */
	enum ValueMode
	{
		DEFAULT,
		LIST,
		SET,
		MAP
	}
	
	/**
	 * @Description:值是否为List，set还是map，还是key-value(默认)
	 * @return
	 */
	ValueMode valueMode() default ValueMode.DEFAULT;

	/**
	 * 当keyMode为CUSTOMKEY和valueMode为 MAP时起作用以及field为map-put操作指定
	 * 说明：所以key数组前面的为CacheKey和filedkey的组合key，第二个为hashkey，两者构成key-hashkey->value
	 * @return
	 */
	String[] hashKey() default {};
}
