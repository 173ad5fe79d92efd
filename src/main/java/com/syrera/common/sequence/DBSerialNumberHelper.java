/*
 * Builds serial codes from rules kept in a static map shared by every subclass and instance, keyed
 * by target. getSerialNumber(target, uid) takes this instance's lock, looks up the rule and hands
 * it to process, which appends the letter prefix, the date part and a subclass-supplied sequence
 * part, in that order. getNumberMap exposes the live map, so callers can fill or read it directly.
 */
package com.syrera.common.sequence;

import com.syrera.common.exception.FrameException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.collections.MapUtils;

/**
 * 流水码生成基类，规则统一保存在静态资源域中
 *
 */
public abstract  class DBSerialNumberHelper {
	
	private static Map<String,SerialNumberInfo> numberMap=new ConcurrentHashMap<String,SerialNumberInfo>();
	
	/**
	 * The lock is per instance, so it only serializes calls on the same helper object. Two
	 * subclass instances can run process at the same time against the shared map.
	 */
	private final transient ReentrantLock relock = new ReentrantLock();
	
	public static Map<String, SerialNumberInfo> getNumberMap() {
		return numberMap;
	}

	/**
	 * 
	 * @Description: 根据target获取流水码     
	 * @param target
	 * @return String 
	 * @throws FrameException
	 */
	public String getSerialNumber(String target,String uid) throws FrameException{
		relock.lock();
		try{
			// With an empty map the result is "" and the subclass is never called. A target with
			// no rule makes get return null, and that null goes into process. A null target makes
			// ConcurrentHashMap.get throw NullPointerException.
			if (!MapUtils.isNotEmpty(numberMap)) {
				return "";
			}
			return process(numberMap.get(target), uid);
		}finally{
			relock.unlock();
		}
	}
	

	
	/**
	 * 
	 * @Description: 获取日期部分  
	 * @param serialNumberEntity
	 * @return String 
	 */
	protected String getDateNumber(SerialNumberInfo serialNumberEntity) {
		if (SerialNumberInfo.isDateTypeNotEmpty(serialNumberEntity)) {
			return  SerialNumberRuleUtil.Dateformat(serialNumberEntity);
		}else{
			return "";
		} 
	}
	
	/**
	 * 
	 * @Description: 获取字母部分    
	 * @param serialNumberEntity
	 * @return String 
	 */
	protected String getLetterNumber(SerialNumberInfo serialNumberEntity) {
		if (SerialNumberInfo.isSerialNumberNotEmpty(serialNumberEntity)) {
			return serialNumberEntity.getSerialNumber();
		}else{
			return "";
		} 
	}
	/**
	 * 
	 * @Description: 获取流水码部分     
	 * @param serialNumberEntity
	 * @return String 
	 * @throws FrameException 
	 */
	protected abstract String getSerialNumber(SerialNumberInfo serialNumberEntity,String uid) throws FrameException;
	
	/**
	 * 
	 * @Description: 流程处理     
	 * @param serialNumberEntity
	 * @return String 
	 * @throws FrameException 
	 */
	protected String process(SerialNumberInfo serialNumberEntity ,String uid) throws FrameException {
		// The order fixes the code layout. For example, prefix "AB", date text D and sequence part
		// "0007" give "AB" + D + "0007". A part whose rule field is empty adds nothing.
		StringBuffer sb = new StringBuffer();
		sb.append(getLetterNumber(serialNumberEntity)); 
		sb.append(getDateNumber(serialNumberEntity)); 
		sb.append(getSerialNumber(serialNumberEntity,uid)); 
		return sb.toString();
	}
	
}
