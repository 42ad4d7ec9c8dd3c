package com.solvilix.watch.http;

import com.google.renamedgson.FieldNamingPolicy;
import com.google.renamedgson.e;
import com.google.renamedgson.f;
import com.google.renamedgson.k;
import com.google.renamedgson.n;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseModel {
    /**
     * Builds a new converter on every call; LOWER_CASE_WITH_UNDERSCORES maps a field userName to
     * the JSON key user_name.
     */
    protected static e createGson() {
        f builder = new f();
        builder.a(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.a();
    }

    public static <T> T fromJson(k json, Class<T> classType) {
        return createGson().a(json, classType);
    }

    public static <T> T fromJson(String json, Class<T> classType) {
        return createGson().a(json, classType);
    }

    public static <T> T fromJson(String json, Type type) {
        return createGson().a(json, type);
    }

    public static String toJson(Object src) {
        return createGson().a(src);
    }

    public static <T> List<T> listFromJsonArray(k json, Class<T> classType) {
        List<T> list = new ArrayList<T>();
        // Items keep the array's order.
        for (k item : json.l()) {
            list.add(fromJson(item, classType));
        }
        return list;
    }

    public static <T> List<T> listFromJson(String json, Class<T> classType) {
        return listFromJsonArray(new n().a(json), classType);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        String lineSep = System.getProperty("line.separator");
        s.append(getClass().getName())
                .append(" Object {")
                .append(lineSep);
        // Lists only fields declared on the runtime class, statics included and inherited ones
        // left out.
        for (Field field : getClass().getDeclaredFields()) {
            s.append("  ");
            // A field this class may not read, such as a subclass's private field, throws after
            // "name: " is already appended, so its line shows no value.
            try {
                s.append(field.getName())
                        .append(": ")
                        .append(field.get(this));
            } catch (IllegalAccessException ignored) {
                ignored.printStackTrace();
            }
            s.append(lineSep);
        }
        s.append("}");
        return s.toString();
    }
}
