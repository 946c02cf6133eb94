/*
 * Gson factory that handles String values so that a JSON null is read as an empty string instead
 * of null. For every other type, create returns null, which lets Gson use its other adapters.
 * Writing is unchanged: a null String is still written as JSON null.
 */
package com.welverex.sns.game.data.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType == String.class) {
            return (TypeAdapter<T>) new StringAdapter();
        }
        return null;
    }

    public static class StringAdapter extends TypeAdapter<String> {

        @Override
        public void write(JsonWriter out, String value) throws IOException {
            if (value != null) {
                out.value(value);
            } else {
                out.nullValue();
            }
        }

        @Override
        public String read(JsonReader in) throws IOException {
            String s;
            // The null token must be consumed with nextNull, or the reader stays on it. nextString
            // also accepts a number token, so 5 is read as "5".
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                s = "";
            } else {
                s = in.nextString();
            }
            return s;
        }
    }

}
