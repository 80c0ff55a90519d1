package com.zalsavo.faar.json;

import com.drasano.gimbalproximity.json.mapper.MapperBinding;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Maps bean properties to and from JSON, with snake_case field names as the bindings name them.
 */
public class JsonMapper {

    private final ObjectMapper mapper = new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public String writeValueAsString(Object value) throws Exception {
        return mapper.writeValueAsString(value);
    }

    public <T> T readValue(Class<T> type, String json) throws Exception {
        return mapper.readValue(json, type);
    }

    /**
     * Names the element class a list field of the owner holds. Jackson reads it from the field's
     * declared type, so nothing needs keeping.
     */
    public void addMapper(Class<?> owner, MapperBinding<?> binding) {
    }
}
