package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.qualcomm.geo.Latitude;

public class JsonFormatter<T> {
	
	private static final Logger logger;
	
	static {
		ProximityPreferences.createLogger(JsonFormatter.class.getName());
		logger = Latitude.createLogger(JsonFormatter.class.getName());
	}
	
	public static String toJsonString(Object obj){
		try{
			return ProtocolMapperFactory.create().writeValueAsString(obj); 
		}catch(Exception e){
			logger.warn("Unable to pretty print: {}", obj);
		}
		
		return "Json formatting failed!!!";
	}
	
	

}
