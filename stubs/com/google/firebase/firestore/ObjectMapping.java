// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
// Internal helper of the stand-in: turns objects into stored field values and back, by Firestore's
// documented rules (bean properties from public getters, setters and fields; @Exclude honoured on a
// getter, setter or public field; a public no-argument constructor to build objects).
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ObjectMapping {
    private ObjectMapping() {}

    /** Public getters, setters and fields of one class, by property name. */
    private static final class Bean {
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new LinkedHashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
    }

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    /** A value as stored: null, Boolean, Long, Double, String, List or Map (fresh copies). */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number || value instanceof Character) {
            throw new IllegalArgumentException("Serializing values of type " + value.getClass().getName() + " is not supported");
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), encode(e.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            if (!(value instanceof List)) {
                throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) {
                out.add(encode(o));
            }
            return out;
        }
        // An enum, Date, Timestamp or array gets no special case here and is stored as a map of
        // its getters and public fields. Firestore stores an enum by its name and a Date as a
        // Timestamp, and it refuses arrays.
        Bean bean = bean(value.getClass());
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Method> e : bean.getters.entrySet()) {
                out.put(e.getKey(), encode(e.getValue().invoke(value)));
            }
            for (Map.Entry<String, Field> e : bean.fields.entrySet()) {
                if (!out.containsKey(e.getKey())) {
                    out.put(e.getKey(), encode(e.getValue().get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + value.getClass().getName(), e);
        }
        return out;
    }

    /** A stored value as the given type (objects, lists and maps are built afresh). */
    static Object decode(Object value, Type type) {
        if (type instanceof WildcardType) {
            return decode(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            if (value != null && List.class.isAssignableFrom(raw)) {
                List<Object> out = new ArrayList<>();
                for (Object o : asList(value)) {
                    out.add(decode(o, p.getActualTypeArguments()[0]));
                }
                return out;
            }
            if (value != null && Map.class.isAssignableFrom(raw)) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
                    out.put(e.getKey(), decode(e.getValue(), p.getActualTypeArguments()[1]));
                }
                return out;
            }
            return decode(value, raw);
        }
        if (!(type instanceof Class)) {
            return decode(value, Object.class);
        }
        Class<?> c = (Class<?>) type;
        if (value == null) {
            return null;
        }
        if (c == Object.class) {
            return copy(value);
        }
        if (c == String.class) {
            return cast(value, String.class);
        }
        if (c == Boolean.class || c == boolean.class) {
            return cast(value, Boolean.class);
        }
        if (c == Long.class || c == long.class) {
            return cast(value, Number.class).longValue();
        }
        if (c == Integer.class || c == int.class) {
            // A long outside int range is cut down by intValue here, where Firestore throws
            // instead.
            return cast(value, Number.class).intValue();
        }
        if (c == Double.class || c == double.class) {
            return cast(value, Number.class).doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return cast(value, Number.class).floatValue();
        }
        if (List.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            return cast(copy(value), c);
        }
        Map<String, Object> map = asMap(value);
        Object out;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            out = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + c.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + c.getName(), e);
        }
        Bean bean = bean(c);
        try {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = bean.setters.get(e.getKey());
                Field field = bean.fields.get(e.getKey());
                if (setter != null) {
                    Type t = setter.getGenericParameterTypes()[0];
                    Object v = decode(e.getValue(), t);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(out, v);
                    }
                } else if (field != null) {
                    Object v = decode(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) {
                        field.set(out, v);
                    }
                }
                // A field with no setter or public field is left out, as Firestore does.
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), e);
        }
        return out;
    }

    /** A deep copy of a stored value (stored maps and lists are never handed out). */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : asMap(value).entrySet()) {
                out.put(e.getKey(), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) {
                out.add(copy(o));
            }
            return out;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return cast(value, Map.class);
    }

    private static List<?> asList(Object value) {
        return cast(value, List.class);
    }

    private static <T> T cast(Object value, Class<T> type) {
        if (!type.isInstance(value)) {
            throw new RuntimeException("Could not deserialize object. Failed to convert a value of type "
                    + value.getClass().getName() + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private static Bean bean(Class<?> c) {
        Bean cached = BEANS.get(c);
        if (cached != null) {
            return cached;
        }
        Bean bean = new Bean();
        for (Method m : c.getMethods()) {
            // Default methods of framework interfaces (Parcelable's hidden getStability) are not
            // visible to an app's reflection on a device, so they are no properties.
            Class<?> owner = m.getDeclaringClass();
            if (owner == Object.class || (owner.isInterface() && owner.getName().startsWith("android."))
                    || Modifier.isStatic(m.getModifiers())
                    || m.isBridge() || m.isSynthetic() || m.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            String name = m.getName();
            int params = m.getParameterCount();
            // @PropertyName is never read here, so a getter, setter or field name alone names the
            // property. Firestore renames a property that carries that annotation.
            if (params == 0 && m.getReturnType() != void.class && name.length() > 3 && name.startsWith("get")) {
                bean.getters.put(propertyName(name.substring(3)), m);
            } else if (params == 0 && name.length() > 2 && name.startsWith("is")
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                bean.getters.put(propertyName(name.substring(2)), m);
            } else if (params == 1 && name.length() > 3 && name.startsWith("set")) {
                bean.setters.put(propertyName(name.substring(3)), m);
            }
        }
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class)) {
                bean.fields.put(f.getName(), f);
            }
        }
        BEANS.put(c, bean);
        return bean;
    }

    /** "User_name" -> "user_name", "URL" -> "url", "IsHeader" -> "isHeader": leading capitals lowered. */
    private static String propertyName(String stripped) {
        char[] chars = stripped.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
