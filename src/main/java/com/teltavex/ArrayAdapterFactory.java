/*
 * A Gson factory that wraps the adapter Gson would otherwise use for each parameterised List type.
 * Reading first peeks at the next token. A lone object is parsed with the element adapter into a
 * one-item list, and any other token goes to the normal list adapter. Writing always uses the
 * normal list adapter.
 */
package com.teltavex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads list fields leniently: where the JSON gives a lone object instead of an array, the list
 * holds that one object.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        // A raw or non-List type returns null, which tells Gson to try its other factories.
        if (!List.class.isAssignableFrom(typeToken.getRawType()) || !(type instanceof ParameterizedType)) {
            return null;
        }
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        // getDelegateAdapter skips this factory, so the wrapped adapter is Gson's own list
        // handling and does not lead back here.
        return (TypeAdapter<T>) new ArrayAdapter<>(gson.getAdapter(TypeToken.get(elementType)),
                gson.getDelegateAdapter(this, typeToken));
    }

    private static class ArrayAdapter<E> extends TypeAdapter<List<E>> {
        private final TypeAdapter<E> elementAdapter;
        private final TypeAdapter<Object> listAdapter;

        @SuppressWarnings("unchecked")
        ArrayAdapter(TypeAdapter<E> elementAdapter, TypeAdapter<?> listAdapter) {
            this.elementAdapter = elementAdapter;
            this.listAdapter = (TypeAdapter<Object>) listAdapter;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<E> read(JsonReader in) throws IOException {
            // For example, a lone {...} where a List<Day> is expected gives a list holding one
            // Day, while [...] goes to the delegate.
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                List<E> list = new ArrayList<>();
                list.add(elementAdapter.read(in));
                return list;
            }
            return (List<E>) listAdapter.read(in);
        }

        @Override
        public void write(JsonWriter out, List<E> value) throws IOException {
            listAdapter.write(out, value);
        }
    }
}
