/*
 * Converts objects to and from JSON through one shared mapper taken lazily from JsonMapperFactory,
 * turning any failure into a ProximityException with a serialize or parse error code.
 */
package com.drasano.gimbalproximity.json;

import com.drasano.gimbalproximity.ProximityErrorCode;
import com.drasano.gimbalproximity.core.error.ProximityException;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.json.JsonMapper;

public final class JsonHelper {
    private static JsonMapper mapper;

    /**
     * Synchronized so concurrent first calls fetch the factory's mapper only once; later calls
     * return the cached reference.
     */
    private static synchronized JsonMapper getMapper(){
        if (mapper == null) {
            mapper = JsonMapperFactory.getMapper();
        }

        return mapper;
    }

    public static <T>String toJson(T object){
        try {
			return getMapper().writeValueAsString(object);
		} catch (Exception e) {
			throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSONIFY_ERROR, e);
		}
    }
    
    public static <T>T fromJson(String jsonString, Class<T> type){
        try {
			return getMapper().readValue(type,jsonString);
		} catch (Exception e) {
			throw new ProximityException(ProximityErrorCode.PROXIMITY_INTERNAL_JSON_PARSE_ERROR, e);
		}
    }
    
    
}
