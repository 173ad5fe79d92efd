/*
 * Loads a properties file from a file-system path once, at construction, and answers key lookups
 * from the loaded table. The ".properties" suffix is added when the name lacks it.
 */
package com.syrera.common.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Property {
	  
     /**
     * 属性文件名
     */
    private String propertiesFileName;

	 /**
     * 属性表
     */
    private Properties propertiesTable;
    
    private static final String FILENAMESUFFIX = ".properties";
    

    public Property(String propertiesFileName)  throws IOException {
    	
        // The suffix test runs before trim. So "conf/app" becomes "conf/app.properties", but
        // "a.properties " (with a trailing space) becomes "a.properties.properties". A null name
        // is rejected with IOException.
        if ( ((null != propertiesFileName) && !propertiesFileName.endsWith(FILENAMESUFFIX) ) ){
            this.propertiesFileName = propertiesFileName.trim()+FILENAMESUFFIX;
        }else if (null != propertiesFileName) {
            this.propertiesFileName = propertiesFileName.trim();
        }else{            
        	 throw new IOException("property file path is null!");
        }
        
        loadPropertiesTable();
    }
    
    /**
     * @throws IOException 
     *********************************************************************
     * 函数描写(Description):加载属性文件
     * @return N/A
     ****************************************************************
     */
    private void loadPropertiesTable() throws IOException {
        this.propertiesTable = new Properties();
        
        // From the constructor this guard never triggers, since even "" becomes ".properties". On
        // this path the table stays empty.
        if ((propertiesFileName == null) || "".equals(propertiesFileName)){
            return;
        }
      
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(propertiesFileName));
            propertiesTable.load(in);
        }catch (IOException ex) {                        
            // The exception is rethrown with the same message and the original kept as its cause.
            throw new IOException(ex.getMessage(), ex);
        } finally {
        	 if (null != in){
        		 // Closing happens even after a load failure. An IOException from close itself
        		 // propagates out of the constructor.
        		 in.close();
        	 }
        }
    }
    
    /**
     * *******************************************************************
     * 函数描写(Description):根据属性键名，获取属性值
     * propertiesTable.getProperty
     * @param propertyName 属性键名
     * @return 属性值
     ****************************************************************
     */
    public String getProperty(String propertyName){
        // A key that is absent returns null.
        return propertiesTable.getProperty(propertyName);
    }
    
    /**
     * *******************************************************************
     * 函数描写(Description):根据属性键名，获取属性值，若属性值为空，返回设定的默认值
     * propertiesTable.getProperty
     * @param propertyName 属性键名
     * @param defaultValue 默认值
     * @return 属性值
     ****************************************************************
     */
    public String getProperty(String propertyName,String defaultValue){
        // The default is used only when the key is absent. A key present with an empty value
        // returns "".
        return propertiesTable.getProperty(propertyName,defaultValue);
    }
}
