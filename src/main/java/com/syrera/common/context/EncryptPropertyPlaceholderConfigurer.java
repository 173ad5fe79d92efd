/*
 * Placeholder configurer that decrypts selected property values as Spring resolves them. Spring
 * calls convertProperty for each loaded property, and isEncryptProp checks a fixed name list plus
 * an optional injected list. Matching values are decrypted with the injected IEncryption, a
 * default implementation unless setEncryption replaces it, using the fixed key in Constants; other
 * values pass through unchanged.
 */
package com.syrera.common.context;

import com.syrera.common.util.encrypt.AESUtilsDefaultProxy;
import com.syrera.common.util.encrypt.IEncryption;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class EncryptPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private static final String[] encryptPropNames = {
			"jdbc.username", 
			"jdbc.password", 
			"jdbc2.username", 
			"jdbc2.password", 
			"res.server.upload.username",
			"res.server.upload.password",
			"redis.password"
	};
	
	private List<String> encryptPropNameList;
	
	private IEncryption encryption = new AESUtilsDefaultProxy();
	
	public void setEncryptPropNameList(List<String> encryptPropNameList){
		this.encryptPropNameList = encryptPropNameList;
	}
	
	public void setEncryption(IEncryption encryption) {
		this.encryption = encryption;
	}

	@Override
	protected String convertProperty(String propertyName, String propertyValue) {
		if(isEncryptProp(propertyName)){
			return encryption.decrypt(Constants.DEFULT_KEY_STR,propertyValue);
		}
		return propertyValue;
	}
	
	protected boolean isEncryptProp(String propertyName){
		for(String encryptName:encryptPropNames){
			if(encryptName.equals(propertyName)){
				return true;
			}
		}
		// The injected list can only add names and cannot remove any of the fixed ones; a null or
		// empty list is ignored.
		if(CollectionUtils.isNotEmpty(this.encryptPropNameList)){
			if(this.encryptPropNameList.contains(propertyName)){
				return true;
			}
		}
		return false;
	}

}
