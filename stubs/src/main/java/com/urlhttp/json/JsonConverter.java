// Stand-in for the com.urlhttp HTTP library (no registry serves it): JSON through Gson.
package com.urlhttp.json;

import com.google.gson.Gson;

public class JsonConverter {
    private static final Gson GSON = new Gson();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T jsonToObject(String json, TypeRef<T> typeRef) {
        return GSON.fromJson(json, typeRef.getType());
    }
}
