// Stand-in for the com.urlhttp HTTP library (no registry serves it): names a generic type for
// JsonConverter. Subclass it with the type as argument, e.g. new TypeRef<List<String>>() {}.
package com.urlhttp.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeRef<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
