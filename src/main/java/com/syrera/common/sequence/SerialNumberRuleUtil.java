/*
 * Static helpers for serial-number rules: they format the date part, shape the sequence number by
 * the configured length, and parse an XML rule file into a map of rules keyed by each rule's Type.
 */
package com.syrera.common.sequence;

import com.syrera.common.util.DataUtils;
import com.syrera.common.util.DateUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public  class   SerialNumberRuleUtil {
	
	private static Logger log = LoggerFactory.getLogger(SerialNumberRuleUtil.class);
	
	private SerialNumberRuleUtil(){
	}
   /**
    * 
    * @Description: 日期格式化      
    * @param serialNumberEntity
    * @return String 
    */
    public static String Dateformat(SerialNumberInfo serialNumberEntity) {  
           // The rule's DateType is passed to DateUtils.formatDefaultDateString. Without a
           // DateType the date part is "".
           if (SerialNumberInfo.isDateTypeNotEmpty(serialNumberEntity)) {
        	   return DateUtils.formatDefaultDateString(serialNumberEntity.getDateType());
		     }
		          return "";
       } 
    /**
     * 
     * @Description: 格式数字长度，  
     * @param serialNumberEntity
     * @param number
     * @return String 
     */
    public static String format(SerialNumberInfo serialNumberEntity, int number) { 
	     // The configured length and the number go to DataUtils.format. If the rule has no length,
	     // the result is "" whatever the number is.
	     if (SerialNumberInfo.isLengthNotEmpty(serialNumberEntity)) {
	    	return DataUtils.format(serialNumberEntity.getLength(), number);
	     }
          return "";
    }
    
    /**
     * 
     * @Description: 解析规则XML文件，组装成SerialNumberInfo对象        
     * @param url
     * @return Map<String,SerialNumberInfo> 
     */
    public static Map<String,SerialNumberInfo> analysisRuleXML(String url){
    	// This map is returned in every case where the file cannot be read, so a missing or
    	// malformed file yields an empty map rather than an exception.
    	Map<String,SerialNumberInfo> serialList= new ConcurrentHashMap<String,SerialNumberInfo>();
    	try {
    	    SAXReader reader = new SAXReader();
    	    // 禁止解析外部实体
    	    try {
    	        // These features turn off external entities and external DTD loading. If the
    	        // parser rejects a feature, the SAXException is only logged and parsing goes on
    	        // with the remaining settings.
    	        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	    } catch (SAXException e) {
    	        log.error(e.getMessage());
    	    }
    	    // url is a file-system path, not a classpath resource. A read failure throws
    	    // DocumentException, which is logged below.
    	    Document document = reader.read(new File(url));
    	    Element root = document.getRootElement(); 
    	    // Each direct child of the root is one rule, and it must contain SerialNumber,
    	    // DateType, Length and Type children. A missing child gives a NullPointerException at
    	    // getText, and a non-integer Length gives a NumberFormatException. Neither is caught
    	    // here.
    	    Iterator<Element> iterator = root.elementIterator();
    	    while (iterator.hasNext()) {
    	    	SerialNumberInfo serialNumberInfoEntity =new SerialNumberInfo();
    	        Element element = iterator.next();  
    	       String serialNumber = element.element("SerialNumber").getText();
    	       String dateType=element.element("DateType").getText();
    	       String length =element.element("Length").getText();
    	       String type=element.element("Type").getText();
    	       serialNumberInfoEntity.setDateType(dateType); 
    	       serialNumberInfoEntity.setLength(Integer.valueOf(length));
    	       serialNumberInfoEntity.setSerialNumber(serialNumber);
    	       serialNumberInfoEntity.setType(type);
    	       // Rules are keyed by Type, so a later element with the same Type replaces the
    	       // earlier one.
    	       serialList.put(type, serialNumberInfoEntity);
    	    }}
    	    catch (DocumentException e) { 
    	   	 log.error(e.getMessage());
    	    }
		return serialList;
    }
}
