/*
 * A singleton that decides whether a method name counts as read-only by checking it against a
 * fixed set of name prefixes.
 */
package com.syrera.common.util;

import java.util.concurrent.locks.ReentrantLock;

public final class MethodTools {
	private final ReentrantLock lock = new ReentrantLock();
	private MethodTools(){}
	private static final MethodTools METHODTOOLS = new MethodTools();
	public static MethodTools getInstance(){
		return METHODTOOLS;
	}
	public boolean isOnlyRead(String methodNameNoParas){
		lock.lock();
		try {
	    	// The checks are independent, and any of the seven case-sensitive prefixes sets true.
	    	// For example, "getUser" and "listAll" are true, while "GetUser" and "saveUser" are
	    	// false. A null name throws NullPointerException. The lock serializes callers even
	    	// though only local state is used.
	    	boolean methodSign = false;
	    	//读方法
	    	if(methodNameNoParas.startsWith("get")){
		        methodSign = true;
	    	}if(methodNameNoParas.startsWith("find")){
	    		methodSign = true;
	    	}if(methodNameNoParas.startsWith("query")){
	    		methodSign = true;
	    	}if(methodNameNoParas.startsWith("list")){
	    		methodSign = true;
	    	}if(methodNameNoParas.startsWith("select")){
	    		methodSign = true;
	    	}if(methodNameNoParas.startsWith("around")){
	    		methodSign = true;
	    	}if(methodNameNoParas.startsWith("total")){
	    		methodSign = true;
	    	}
	    	return methodSign;
		} finally {
			lock.unlock();
		}
	}
}
