/*
 * A singleton that copies properties between beans and caches one copier per source class, target
 * class and mode. copyProperties builds the key and sends the work to either the
 * configuration-based BeanMapping path or the plain BeanCopy path. Each path keeps its own map,
 * and copier creation and the copy itself run under one shared lock.
 */
package com.syrera.common.util;

import com.alibaba.tamper.BeanCopy;
import com.alibaba.tamper.BeanMapping;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 集成 beanCopy 工具，屏蔽第三方jar,
 * 1.可配置简单对象赋权转化
 * 2.可获得重用copy
 * 
 */
public final class BeanCopyUtil {
	private final transient ReentrantLock relock = new ReentrantLock();
	private ConcurrentHashMap<String,BeanMapping> beanMappingMap = new ConcurrentHashMap<String,BeanMapping>();
	private ConcurrentHashMap<String,BeanCopy> beanCopierMap = new ConcurrentHashMap<String,BeanCopy>();
	private static final BeanCopyUtil beanCopyUtil = new BeanCopyUtil();
	private BeanCopyUtil() {}
	public static BeanCopyUtil getInstance() {
	  return beanCopyUtil;
	}
	/**
	 * 拼接key值
	 */
	private String generateKey(final Class<?> class1,final Class<?> class2,final boolean isconfig) {
		StringBuilder sbu = new StringBuilder();
		sbu.append(class1.getName());
		sbu.append(":");
		sbu.append(class2.getName());
		if(isconfig==false) {
			sbu.append(":NO");
		}
		sbu.append(":basedConfig");
		return sbu.toString();
	}
	/**
	 * 
	 * source to target
	 * @param source 源对象
	 * @param target 目标对象
	 * @param isconfig  是否配置文件拷贝
	 */
	public void copyProperties(Object source,Object target,boolean isconfig) {
		// A null source or target throws NullPointerException here, at getClass.
		String beanKey = generateKey(source.getClass(),target.getClass(),isconfig);
		if(isconfig) {
		  beanMapping(source,target,beanKey);
		} else {
		  beanCopy(source,target,beanKey);
		}
	}
	
	private void beanCopy(Object source,Object target,String beanKey) {
		BeanCopy copier  =  null;
		// The lock covers the copy as well as the cache fill, so every copy through the singleton
		// runs one at a time. Because only these lock-guarded methods write the maps, putIfAbsent
		// always inserts.
		relock.lock();
		try{	
			copier = beanCopierMap.get(beanKey);
		if(null==copier) {
			copier  = BeanCopy.create(source.getClass(), target.getClass());
			beanCopierMap.putIfAbsent(beanKey, copier);
		}
		copier.copy(source, target);
		}finally{
			relock.unlock();
		}
	}
	
	private void beanMapping(Object source,Object target,String beanKey) {
		BeanMapping copier = null;
		relock.lock();
		try{	
			copier = beanMappingMap.get(beanKey);
		if(null==copier) {
		  copier = BeanMapping.create(source.getClass(), target.getClass());
		  beanMappingMap.putIfAbsent(beanKey, copier);
		}
		copier.mapping(source, target);
		}finally{
			relock.unlock();
		}
	}
	

}
