/*
 * Renders message objects (mo) as indented text by reflection. appendMessage picks the fields to
 * print from the message's get, set and has methods, then hands each one to appendField.
 * appendField expands lists and maps into repeated entries, recurses into nested messages and map
 * entries two spaces deeper, and writes other values inline. Unknown fields are printed last,
 * named by their field number.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Defines a number of text format printer functions
 */
public abstract class TextFormatPrinter {
    /**
     * One shared run of spaces that appendIndent copies from in chunks, so no new strings are
     * built per indent.
     */
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    /**
     * Appends indent number of spaces.
     */
    public static void appendIndent(int indent, StringBuilder buffer) {
        final int SPACE_GROUP_SIZE = 80;
        // Indents wider than 80 take several chunks, e.g. 170 appends 80, 80, then 10; zero or
        // negative appends nothing.
        while (indent > 0) {
            int groupSize = indent > SPACE_GROUP_SIZE ? SPACE_GROUP_SIZE : indent;
            buffer.append(SPACES, 0, groupSize);
            indent -= groupSize;
        }
    }

    /**
     * Appends a field and its value in text format, writing the name
     * in snake case. Lists and maps are appended element by element.
     */
    public static void appendField(StringBuilder buffer, int indent, String name,
      Object value) {
        // Each element is printed as its own field under the same name; an empty list prints
        // nothing at all.
        if (value instanceof List) {
            for (Object object : (List) value) {
                appendField(buffer, indent, name, object);
            }
        } else if (value instanceof Map) {
            // Each entry recurses into the Map.Entry branch below, giving one name { key value }
            // block per entry.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                appendField(buffer, indent, name, entry);
            }
        } else {
            buffer.append('\n');
            appendIndent(indent, buffer);
            // An empty name is left unchanged. Otherwise "fooBarBaz" becomes "foo_bar_baz" and
            // "URL" becomes "u_r_l"; numeric names from unknown fields pass through unchanged
            // because digits are not upper case.
            if (!name.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Character.toLowerCase(name.charAt(0)));
                for (int i = 1; i < name.length(); ++i) {
                    final char ch = name.charAt(i);
                    if (Character.isUpperCase(ch)) {
                        stringBuilder.append("_");
                    }
                    stringBuilder.append(Character.toLowerCase(ch));
                }
                name = stringBuilder.toString();
            }
            buffer.append(name);
            if (value instanceof String) {
                buffer.append(": \"");
                n7 emptyBytes = n7.m;
                // Strings are encoded with Encodings.charset and escaped through the same
                // gr.escape path as n7 byte values.
                buffer.append(gr.escape(new n7(((String) value).getBytes(Encodings.charset))));
                buffer.append('\"');
            } else if (value instanceof n7) {
                buffer.append(": \"");
                buffer.append(gr.escape((n7) value));
                buffer.append('\"');
            } else if (value instanceof mo) {
                buffer.append(" {");
                // Nested fields go two spaces deeper, and the closing brace is aligned back at
                // this field's own indent.
                appendMessage((mo) value, buffer, indent + 2);
                buffer.append("\n");
                appendIndent(indent, buffer);
                buffer.append("}");
            } else if (value instanceof Map.Entry) {
                buffer.append(" {");
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) value;
                appendField(buffer, indent + 2, "key", entry.getKey());
                appendField(buffer, indent + 2, "value", entry.getValue());
                buffer.append("\n");
                appendIndent(indent, buffer);
                buffer.append("}");
            } else {
                // Anything else is appended through String.valueOf, so numbers and enums print
                // bare, and null prints as null.
                buffer.append(": ").append(value);
            }
        }
    }

    public static void appendMessage(mo message, StringBuilder buffer, int indent) {
        // find methods
        Set<String> setMethods = new HashSet<>();
        Map<String, Method> hasMethods = new HashMap<>();
        // Sorted by method name, so fields always print in alphabetical order of their getters,
        // whatever order reflection returns them in.
        TreeMap<String, Method> getMethods = new TreeMap<>();
        for (Method method: message.getClass().getDeclaredMethods()) {
            // Dropping names under three characters makes the later substring(3) calls on getter
            // names valid.
            if (Modifier.isStatic(method.getModifiers()) || method.getName().length() < 3) {
                continue;
            }
            // Setters are collected whatever their visibility or parameters; has- and get-methods
            // must be public and take no arguments.
            if (method.getName().startsWith("set")) {
                setMethods.add(method.getName());
            } else if (Modifier.isPublic(method.getModifiers())
                && method.getParameterTypes().length == 0) {
                if (method.getName().startsWith("has")) hasMethods.put(method.getName(), method);
                else if (method.getName().startsWith("get")) getMethods.put(method.getName(), method);
            }
        }
        for (Map.Entry<String, Method> entry: getMethods.entrySet()) {
            String name = entry.getKey().substring(3);
            Method getMethod = entry.getValue();
            // A getter such as getTagsList that returns a List is printed as repeated field tags;
            // OrBuilderList views and a bare getList are excluded.
            if (name.endsWith("List")
                && !name.endsWith("OrBuilderList")
                && !name.equals("List")) {
                if (getMethod != null
                    && getMethod.getReturnType().equals(List.class)) {
                    appendField(buffer, indent, name.substring(0, name.length() - 4),
                      mo.invokeGetter(getMethod, message));
                    continue;
                }
            }
            // Likewise getLabelsMap returning a Map prints as field labels, but only when the
            // getter is not deprecated.
            if (name.endsWith("Map") && !name.equals("Map")) {
                if (getMethod != null
                    && getMethod.getReturnType().equals(Map.class)
                    && !getMethod.isAnnotationPresent(Deprecated.class)
                    && Modifier.isPublic(getMethod.getModifiers())) {
                    appendField(buffer, indent, name.substring(0, name.length() - 3), mo.invokeGetter(getMethod, message));
                    continue;
                }
            }
            // A getter counts as a field only if a matching setFoo exists, which skips read-only
            // getters.
            if (!setMethods.contains("set" + name)) {
                continue;
            }
            // getFooBytes is skipped when getFoo exists, so a string field is not printed a second
            // time as bytes.
            if (name.endsWith("Bytes")
                && getMethods.containsKey("get" + name.substring(0, name.length() - 5))) {
                continue;
            }
            Method hasMethod = hasMethods.get("has" + name);
            if (getMethod == null) continue;
            Object value = mo.invokeGetter(getMethod, message);
            boolean shouldAppend;
            if (hasMethod == null) {
                // without a has-method, a field is printed only when it differs from its default
                boolean isDefault;
                // Default means false, 0, +0.0, the empty string, n7.m, an enum of ordinal 0, or
                // the very object (==) that callMethod(6) returns on the value; any other type,
                // such as Long, is never treated as default and so is always printed.
                if (value instanceof Boolean) {
                    isDefault = !(Boolean) value;
                } else if (value instanceof Integer) {
                    isDefault = (Integer) value == 0;
                } else if (value instanceof Float) {
                    // Raw bits are compared, so -0.0 counts as non-default and is printed.
                    isDefault = Float.floatToRawIntBits((Float) value) == 0;
                } else if (value instanceof Double) {
                    isDefault = Double.doubleToRawLongBits((Double) value) == 0L;
                } else if (value instanceof String) {
                    isDefault = value.equals("");
                } else if (value instanceof n7) {
                    isDefault = value.equals(n7.m);
                } else if (value instanceof m) {
                    isDefault = value == (mo) ((mo) (m) value).callMethod(6);
                } else if (value instanceof Enum) {
                    isDefault = ((Enum) value).ordinal() == 0;
                } else {
                    isDefault = false;
                }
                shouldAppend = !isDefault;
            } else {
                // When a has-method exists, it alone decides presence, so a set field holding its
                // default value is still printed.
                shouldAppend = (Boolean) mo.invokeGetter(hasMethod, message);
            }
            if (shouldAppend) {
                appendField(buffer, indent, name, value);
            }
        }
        se0 unknownFields = message.unknownFields;
        if (unknownFields != null) {
            // Stored entries are counted by a; each stored tag's low three bits are shifted off to
            // leave the field number, e.g. tag 26 gives field 3.
            for (int i = 0; i < unknownFields.a; ++i) {
                int field = unknownFields.b[i] >>> 3;
                Object value = unknownFields.values[i];
                appendField(buffer, indent, String.valueOf(field), value);
            }
        }
    }

}
