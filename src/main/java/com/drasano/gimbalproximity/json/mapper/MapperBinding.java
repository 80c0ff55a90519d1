package com.drasano.gimbalproximity.json.mapper;

/**
 * Ties a JSON list field of a class to the class of its elements.
 */
public class MapperBinding<T> {

    public MapperBinding(Class<T> owner, String jsonField, Class<?> elementType) {
    }
}
