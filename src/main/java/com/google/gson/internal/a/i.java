package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds reflective adapters for object types: one bound field per JSON name, gathered from the
 * class and every superclass below Object.
 */
public final class i implements p {
    private final com.google.gson.internal.b a_4;
    private final com.google.gson.c b;
    private final com.google.gson.internal.c c;
    private final d d;

    public i(
            com.google.gson.internal.b constructorConstructor,
            com.google.gson.c fieldNamingPolicy,
            com.google.gson.internal.c excluder,
            d annotationAdapterFactory) {
        this.a_4 = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.c = excluder;
        this.d = annotationAdapterFactory;
    }

    public boolean a(Field field, boolean serialize) {
        return a(field, serialize, c);
    }

    /**
     * A field is bound for one direction only when neither its declared type nor the field itself
     * is excluded for that direction.
     */
    static boolean a(Field field, boolean serialize,
                                com.google.gson.internal.c excluder) {
        if (excluder.a(field.getType(), serialize) ||
                excluder.a(field, serialize)) {
            return false;
        }
        return true;
    }

    /**
     * First element holds the default name
     */
    private List<String> a(Field f) {
        // Without the annotation, the naming policy's translated name is the only name.
        com.google.gson.a.c annotation = f.getAnnotation(com.google.gson.a.c.class);
        if (annotation == null) {
            return Collections.singletonList(b.translateName(f));
        }

        String[] alternates = annotation.b();
        if (alternates.length == 0) {
            return Collections.singletonList(annotation.a());
        }

        // The primary name goes first. For example, two alternates give a list of three.
        List<String> fieldNames = new ArrayList<String>(alternates.length + 1);
        fieldNames.add(annotation.a());
        for (String alternate : alternates) {
            fieldNames.add(alternate);
        }
        return fieldNames;
    }

    private b a(
            final com.google.gson.d context, final Field field, final String name,
            final com.google.gson.b.a<?> fieldType, boolean serialize, boolean deserialize) {
        final boolean isPrimitive = com.google.gson.internal.f.a(fieldType.a());

        com.google.gson.a.b annotation = field.getAnnotation(com.google.gson.a.b.class);
        o o = null;
        if (annotation != null) {
            // An adapter from the annotation takes priority. Only when it yields null does the
            // context look one up by field type.
            o = d.a(a_4, context, fieldType, annotation);
        }
        final boolean usesAnnotation = o != null;
        if (o == null) o = context.a(fieldType);

        final o typeAdapter = o;
        return new b(name, serialize, deserialize) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            void a(com.google.gson.stream.b writer, Object value)
                    throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                // An annotation adapter writes as is. Otherwise the context adapter is passed to m
                // together with the field's declared type on every write.
                o t = usesAnnotation ? typeAdapter
                        : new m(context, typeAdapter, fieldType.b());
                t.a(writer, fieldValue);
            }

            @Override
            void a(com.google.gson.stream.a reader, Object value)
                    throws IllegalAccessException {
                Object fieldValue = typeAdapter.b(reader);
                // A JSON null read into a primitive field is not set, because reflection cannot
                // store null in a primitive. The field keeps its constructed value.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            public boolean a(Object value) throws IllegalAccessException {
                // Writes only serialized fields, and skips a field that holds its own owner, which
                // would otherwise recurse without end.
                return i && field.get(value) != value;
            }
        };
    }

    @Override
    public <T> o<T> a(com.google.gson.d context, com.google.gson.b.a<T> type) {
        Class<? super T> raw = type.a();
        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.google.gson.internal.e<T> constructor = a_4.a(type);
        return new a<T>(constructor, a(context, type, raw));
    }

    private Map<String, b> a(com.google.gson.d context, com.google.gson.b.a<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<String, b>();
        // Interfaces have no instance fields to bind, so the map stays empty.
        if (raw.isInterface()) {
            return result;
        }

        Type declaredType = type.b();
        // Subclass fields are inserted before superclass fields. The LinkedHashMap keeps that
        // order for writing.
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                boolean serialize = a(field, true);
                boolean deserialize = a(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                // Needed so private fields can be read and set below.
                field.setAccessible(true);
                // Resolves type variables against the concrete type. For example, a List<T> field
                // seen through Box<String> becomes List<String>.
                Type fieldType = $Gson$Types.a(type.b(), raw, field.getGenericType());
                List<String> fieldNames = a(field);
                b previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    if (i != 0) serialize = false; // only serialize the default name
                    b boundField = a(context, field, name,
                            com.google.gson.b.a.a(fieldType), serialize, deserialize);
                    b replaced = result.put(name, boundField);
                    // Only the first clash is kept for the error message.
                    if (previous == null) previous = replaced;
                }
                // Any name clash throws. That includes an alternate repeating a name, or a
                // superclass field sharing a subclass field's name.
                if (previous != null) {
                    throw new IllegalArgumentException(declaredType
                            + " declares multiple JSON fields named " + previous.h);
                }
            }
            // Moves to the superclass, resolving its generic signature so inherited fields also
            // see concrete types.
            type = com.google.gson.b.a.a($Gson$Types.a(type.b(), raw, raw.getGenericSuperclass()));
            raw = type.a();
        }
        return result;
    }

    /**
     * h is the JSON name, i marks it for writing, j marks it for reading.
     */
    static abstract class b {
        final String h;
        final boolean i;
        final boolean j;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.h = name;
            this.i = serialized;
            this.j = deserialized;
        }

        abstract boolean a(Object value) throws IllegalAccessException;

        abstract void a(com.google.gson.stream.b writer, Object value)
                throws IOException, IllegalAccessException;

        abstract void a(com.google.gson.stream.a reader, Object target)
                throws IllegalAccessException;
    }

    public static final class a<T> extends o<T> {
        private final com.google.gson.internal.e<T> a;
        private final Map<String, b> b;

        a(com.google.gson.internal.e<T> constructor, Map<String, b> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override
        public T b(com.google.gson.stream.a reader) {
            // A JSON null consumes the token and returns null without constructing an instance.
            if (reader.f() == JsonToken.NULL) {
                reader.j();
                return null;
            }

            // The instance exists before any key is read, so keys absent from the JSON leave their
            // constructed values.
            T instance = a.a();

            try {
                reader.c();
                while (reader.e()) {
                    String name = reader.g();
                    b field = b.get(name);
                    // Unknown names and write-only names set nothing. Their value is handed to
                    // reader.n().
                    if (field == null || !field.j) {
                        reader.n();
                    } else {
                        // A key repeated in the JSON is applied again, so the last value wins.
                        field.a(reader, instance);
                    }
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
                // Fields were made accessible when bound, so this is not expected to occur.
                throw new AssertionError(e);
            }
            reader.d();
            return instance;
        }

        @Override
        public void a(com.google.gson.stream.b writer, T value) throws IOException {
            if (value == null) {
                writer.f();
                return;
            }

            writer.d();
            try {
                // Alternate names were bound with serialize false, so each field is written once
                // under its primary name.
                for (b boundField : b.values()) {
                    if (boundField.a(value)) {
                        writer.a(boundField.h);
                        boundField.a(writer, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            writer.e();
        }
    }
}
