/*
 * Serializes any object with the shared JSON mapper, and on failure logs the object and returns a
 * fixed message instead of throwing.
 */
package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;

public class JsonFormatter<T> {
	
	private static final Logger logger;
	
	static {
		ProximityPreferences.createLogger(JsonFormatter.class.getName());
		logger = ProximityPreferences.createLogger(JsonFormatter.class.getName());
	}
	
	public static String toJsonString(Object obj){
		try{
			return JsonMapperFactory.getMapper().writeValueAsString(obj); 
		}catch(Exception e){
			logger.warn("Unable to pretty print: {}", obj);
		}
		
		// Callers can only tell this failure from real JSON by comparing against this text.
		return "Json formatting failed!!!";
	}
	
	

}
