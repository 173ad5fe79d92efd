package com.syrera.common.aop.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示该参数需要作为缓存的key
 * 使用范围：在方法的参数字段进行标注
 * 该方式只能对一些比较简单的进行标注
 */
@Retention(RetentionPolicy.RUNTIME)  
@Target({ElementType.PARAMETER})
public @interface CacheKey {

}
