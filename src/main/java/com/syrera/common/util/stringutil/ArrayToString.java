/*
 * Converter that joins the elements of any array into one string: simple-type elements through
 * their string form, other objects through a property map rendered by StringTools.sorts. A null or
 * non-array source yields null, and the destination class is not consulted.
 */
package com.syrera.common.util.stringutil;

import com.alibaba.tamper.BeanMappingUtil;
import com.alibaba.tamper.process.convertor.AbastactConvertor;
import com.syrera.common.util.ClassTools;
import com.syrera.common.util.StringTools;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArrayToString extends AbastactConvertor{
	public Object convert(Object src, Class destClass) {
		if(null!=src && src.getClass().isArray()){
			// Reflective Array access handles primitive arrays as well as object arrays.
			int size = Array.getLength(src);
			Class componentSrcClass = src.getClass().getComponentType();
			StringBuilder sbf = new StringBuilder();
			for(int i=0;i< size;i++){
				Object obj = arrayGet(src, componentSrcClass, i);
				// Beans are mapped to a property map and rendered by StringTools.sorts; elements
				// are joined with no separator, a null one as "null".
				if(null != obj && !ClassTools.isBaseDataType(obj.getClass())){
					Map<String ,String > dtoChildren = new ConcurrentHashMap<String, String> ();
					BeanMappingUtil.mapping(obj, dtoChildren);
					sbf.append(StringTools.sorts(dtoChildren));
				}else{
					sbf.append(obj);
				}
			}
			// For new int[]{1, 2} this returns "12"; an empty array gives the empty string.
			return sbf.toString();
		}
		return null;
	}
	
	/**
	 * Hook for subclasses to change element access; the base version ignores componentType.
	 */
	protected Object arrayGet (Object src,Class componentType,int i) {
		return Array.get(src,i);
	}
}
