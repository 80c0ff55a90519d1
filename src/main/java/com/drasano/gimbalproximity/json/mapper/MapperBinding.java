package com.drasano.gimbalproximity.json.mapper;

/**
 * Ties a JSON list field of a class to the class of its elements.
 */
public class MapperBinding<T> {

    private final Class<T> owner;
    private final String jsonField;
    private final Class<?> elementType;

    public MapperBinding(Class<T> owner, String jsonField, Class<?> elementType) {
        this.owner = owner;
        this.jsonField = jsonField;
        this.elementType = elementType;
    }
}
