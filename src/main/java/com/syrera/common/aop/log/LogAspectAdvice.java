package com.syrera.common.aop.log;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * This is around advice, so the value returned here is what the caller of the advised method
 * receives.
 */
public interface LogAspectAdvice {


    /**
     * 功能描述:@Around 环绕增强注解 <br>
     * 日志service接口对象切面具体实现<br>
     * @param jp 连接点信息<br>
     * @return Object 日志对象<br>
     *
     */
    public Object aroundAdvice(final ProceedingJoinPoint jp) throws Throwable; 
}
