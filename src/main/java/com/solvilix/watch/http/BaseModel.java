/*
 * Gives model classes shared Gson helpers and a reflective toString. Every helper builds a fresh
 * Gson with snake_case field naming, matching the converter ApiClient installs. The list helpers
 * parse a JSON array element by element through the single-object fromJson.
 */
package com.solvilix.watch.http;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseModel {
    /**
     * A new Gson per call, so no state or registered adapters carry over between calls.
     */
    protected static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }

    public static <T> T fromJson(JsonElement json, Class<T> classType) {
        return createGson().fromJson(json, classType);
    }

    public static <T> T fromJson(String json, Class<T> classType) {
        return createGson().fromJson(json, classType);
    }

    public static <T> T fromJson(String json, Type type) {
        return createGson().fromJson(json, type);
    }

    public static String toJson(Object src) {
        return createGson().toJson(src);
    }

    /**
     * json must be an array, since getAsJsonArray throws on anything else; an empty array yields
     * an empty list.
     */
    public static <T> List<T> listFromJsonArray(JsonElement json, Class<T> classType) {
        List<T> list = new ArrayList<T>();
        for (JsonElement item : json.getAsJsonArray()) {
            list.add(fromJson(item, classType));
        }
        return list;
    }

    public static <T> List<T> listFromJson(String json, Class<T> classType) {
        return listFromJsonArray(new JsonParser().parse(json), classType);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        String lineSep = System.getProperty("line.separator");
        s.append(getClass().getName())
                .append(" Object {")
                .append(lineSep);
        // Lists only fields declared on the runtime class, static ones included, and none
        // inherited. The output looks like "com.x.User Object {", then lines such as "  id: 7",
        // then "}".
        for (Field field : getClass().getDeclaredFields()) {
            s.append("  ");
            try {
                s.append(field.getName())
                        .append(": ")
                        .append(field.get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            s.append(lineSep);
        }
        s.append("}");
        return s.toString();
    }
}
