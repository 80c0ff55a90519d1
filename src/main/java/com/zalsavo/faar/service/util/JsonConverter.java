package com.zalsavo.faar.service.util;

import com.zalsavo.faar.json.JsonMapper;

/**
 * Reads JSON text into objects; null where the text does not parse.
 */
public class JsonConverter {

    private final JsonMapper mapper;

    public JsonConverter(JsonMapper mapper) {
        this.mapper = mapper;
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return mapper.readValue(type, json);
        } catch (Exception e) {
            return null;
        }
    }
}
