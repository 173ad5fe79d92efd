package com.syrera.common.aop.session;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 
 * ValidationSessionAspectAdvice  校验Session的切面类<br>
 *
 */
public interface ValidationSessionAspectAdvice {


    /**
     * 功能描述:@Around 环绕增强注解 <br>
     * 判断Session是否有效<br>
     * @param jp
     *            连接点信息<br>
     * @return Object<br>
     */
    public Object aroundAdvice(ProceedingJoinPoint jp) throws Throwable;

}
