/*
 * Converter that joins the items of any Collection into one string, rendering beans through a
 * property map and StringTools.sorts and simple types through their string form. Other or null
 * sources yield null; the destination class is ignored.
 */
package com.syrera.common.util.stringutil;

import com.alibaba.tamper.BeanMappingUtil;
import com.alibaba.tamper.process.convertor.AbastactConvertor;
import com.syrera.common.util.ClassTools;
import com.syrera.common.util.StringTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListToString extends AbastactConvertor {
	@SuppressWarnings("unchecked")
	public Object convert(Object src, Class destClass) {
		if (null != src && Collection.class.isAssignableFrom(src.getClass())) {
			Collection collection = (Collection) src;
			StringBuilder sbf = new StringBuilder();
			Iterator iter = collection.iterator();
			while (iter.hasNext()) {
				Object item = iter.next();
				// Beans become property maps rendered by StringTools.sorts; items are joined in
				// iteration order with no separator, a null one as "null".
				if(null != item && !ClassTools.isBaseDataType(item.getClass())){
					Map<String, String> dtoChildren = new HashMap<String, String>();
					BeanMappingUtil.mapping(item, dtoChildren);
					sbf.append(StringTools.sorts(dtoChildren));
				}else{
					sbf.append(item);
				}
				
			}
			// For a list of "a", null, "b" this returns "anullb"; an empty collection gives the
			// empty string.
			return sbf.toString();
		}
		return null;
	}

}
