/*
 * Part of the Firestore stand-in: turns the app's objects into stored values (maps, lists, Long,
 * Double, String, Boolean, Date) by their public getters and fields, and stored values back into
 * the app's classes by their setters and fields, as Firestore's class mapper does.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Values {
    private Values() {
    }

    static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) copy.put(e.getKey(), copy(e.getValue()));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) v) list.add(copy(o));
            return list;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    /* A document's fields from a map or an object; FieldValue sentinels are kept for the write. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map))
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was " + data);
        return (Map<String, Object>) encoded;
    }

    static Object encode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Date || v instanceof FieldValue || v instanceof DocumentReference || v instanceof byte[])
            return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Character) return String.valueOf(v);
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new IllegalArgumentException("Maps with non-string keys are not supported");
                map.put((String) e.getKey(), encode(e.getValue()));
            }
            return map;
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) list.add(encode(o));
            return list;
        }
        if (v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) list.add(encode(Array.get(v, i)));
            return list;
        }
        Bean bean = Bean.of(v.getClass());
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Method> e : bean.getters.entrySet()) {
            Object value = invoke(e.getValue(), v);
            if (value == null && bean.serverTimestamps.contains(e.getKey())) value = FieldValue.serverTimestamp();
            map.put(e.getKey(), encode(value));
        }
        for (Map.Entry<String, Field> e : bean.publicFields.entrySet()) {
            Object value;
            try {
                value = e.getValue().get(v);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
            if (value == null && bean.serverTimestamps.contains(e.getKey())) value = FieldValue.serverTimestamp();
            map.put(e.getKey(), encode(value));
        }
        return map;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not call " + m.getName() + ": " + e.getCause(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /* A stored value as the given Java type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object decode(Object v, Type type) {
        Class<?> raw = rawClass(type);
        if (v == null) return raw.isPrimitive() ? defaultOf(raw) : null;
        if (raw == Object.class) return v;
        if (raw == String.class) {
            if (v instanceof String) return v;
            throw fail(v, "String");
        }
        if (raw == int.class || raw == Integer.class) return number(v, raw).intValue();
        if (raw == long.class || raw == Long.class) return number(v, raw).longValue();
        if (raw == double.class || raw == Double.class) return number(v, raw).doubleValue();
        if (raw == float.class || raw == Float.class) return number(v, raw).floatValue();
        if (raw == short.class || raw == Short.class) return number(v, raw).shortValue();
        if (raw == boolean.class || raw == Boolean.class) {
            if (v instanceof Boolean) return v;
            throw fail(v, "boolean");
        }
        if (raw == Date.class) {
            if (v instanceof Date) return new Date(((Date) v).getTime());
            throw fail(v, "Date");
        }
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, (String) v);
        if (raw.isInstance(v) && !(v instanceof Map) && !(v instanceof List)) return v;
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = typeArg(type, 1);
            Map<String, Object> map = raw.isInterface() || raw == Map.class ? new HashMap<>() : (Map<String, Object>) newInstance(raw);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) map.put(e.getKey(), decode(e.getValue(), valueType));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type elementType = typeArg(type, 0);
            Collection<Object> list = raw.isInterface() ? new ArrayList<>() : (Collection<Object>) newInstance(raw);
            for (Object o : (List<Object>) v) list.add(decode(o, elementType));
            return list;
        }
        if (!(v instanceof Map)) throw fail(v, raw.getName());
        return toObject((Map<String, Object>) v, raw);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        T object = newInstance(type);
        Bean bean = Bean.of(type);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Method setter = bean.setters.get(e.getKey());
            Field field = bean.fields.get(e.getKey());
            try {
                if (setter != null) setter.invoke(object, decode(e.getValue(), setter.getGenericParameterTypes()[0]));
                else if (field != null) field.set(object, decode(e.getValue(), field.getGenericType()));
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (java.lang.reflect.InvocationTargetException ex) {
                throw new RuntimeException(ex.getCause());
            }
        }
        return object;
    }

    private static RuntimeException fail(Object v, String to) {
        return new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + to);
    }

    private static Number number(Object v, Class<?> to) {
        if (v instanceof Number) return (Number) v;
        throw fail(v, to.getName());
    }

    private static Object defaultOf(Class<?> c) {
        if (c == boolean.class) return false;
        if (c == char.class) return '\0';
        return Array.get(Array.newInstance(c, 1), 0);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArg(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /* A class's properties: public getters and fields name them; setters and fields take them back. */
    static final class Bean {
        private static final Map<Class<?>, Bean> cache = new HashMap<>();
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Field> publicFields = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
        final java.util.Set<String> serverTimestamps = new java.util.HashSet<>();

        static synchronized Bean of(Class<?> c) {
            Bean bean = cache.get(c);
            if (bean == null) {
                bean = new Bean(c);
                cache.put(c, bean);
            }
            return bean;
        }

        private Bean(Class<?> c) {
            Map<String, String> names = new HashMap<>();
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                boolean getter = n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class;
                boolean is = n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                if (!getter && !is || m.isBridge()) continue;
                String p = propertyName(n);
                getters.put(p, m);
                names.put(p.toLowerCase(Locale.US), p);
                if (m.isAnnotationPresent(ServerTimestamp.class)) serverTimestamps.add(p);
            }
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                if (!getters.containsKey(f.getName())) publicFields.put(f.getName(), f);
                names.put(f.getName().toLowerCase(Locale.US), f.getName());
            }
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Method m : k.getDeclaredMethods()) {
                    if (!m.getName().startsWith("set") || m.getName().length() <= 3 || Modifier.isStatic(m.getModifiers())
                            || m.getReturnType() != void.class || m.getParameterTypes().length != 1) continue;
                    String p = propertyName(m.getName());
                    if (p.equals(names.get(p.toLowerCase(Locale.US))) && !setters.containsKey(p)) {
                        m.setAccessible(true);
                        setters.put(p, m);
                    }
                }
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    String p = names.get(f.getName().toLowerCase(Locale.US));
                    // a field named after the property, or with the "m" prefix of the getter's field
                    if (p == null && f.getName().length() > 1 && f.getName().charAt(0) == 'm')
                        p = names.get(f.getName().substring(1).toLowerCase(Locale.US));
                    if (p == null) continue;
                    if (f.getName().equalsIgnoreCase(p) && !fields.containsKey(p)) {
                        f.setAccessible(true);
                        fields.put(p, f);
                    }
                    if (f.isAnnotationPresent(ServerTimestamp.class)) serverTimestamps.add(p);
                }
            }
        }

        private static String propertyName(String methodName) {
            String stripped = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
            char[] chars = stripped.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }
    }
}
