/*
 * Replacement backend (stubs/): the small JSON reader and writer of the replacement server.
 * It speaks the dialect of the app's library (com.selmenix.mobile.serialization.json): strings
 * are written and read as they stand, without escapes, because the library neither escapes nor
 * unescapes them (an IC-card request carries its requestJson unescaped inside quotes).
 */
package stub.backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    /** Reads one value: objects as maps (in their order), arrays as lists, numbers as Long or Double. */
    static Object parse(String text) {
        return new Json(text).value();
    }

    /** Writes a value compactly: maps, collections, strings (as they stand), numbers, booleans, null. */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    /**
     * The arguments of a library request, {"arguments":[{"name":value},...]}, by name in their
     * order. A quoted value is taken as it stands between its outer quotes; any other is parsed.
     */
    static Map<String, Object> arguments(String body) {
        Map<String, Object> args = new LinkedHashMap<>();
        int from = body.indexOf('[');
        int depth = 0, start = 0;
        for (int i = from + 1; from >= 0 && i < body.length() && depth >= 0; i++) {
            char c = body.charAt(i);
            if (c == '{' || c == '[') {
                if (depth++ == 0) start = i;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                String arg = body.substring(start + 1, i);
                int colon = arg.indexOf("\":");
                String raw = arg.substring(colon + 2).trim();
                args.put(arg.substring(arg.indexOf('"') + 1, colon),
                        raw.length() > 1 && raw.startsWith("\"") && raw.endsWith("\"")
                                ? raw.substring(1, raw.length() - 1) : parse(raw));
            }
        }
        return args;
    }

    private Object value() {
        skipSpace();
        char c = text.charAt(pos++);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            while (more('}')) {
                String key = (String) value();
                skipSpace();
                pos++; // ':'
                map.put(key, value());
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            while (more(']')) list.add(value());
            return list;
        }
        if (c == '"') {
            int end = text.indexOf('"', pos);
            String s = text.substring(pos, end);
            pos = end + 1;
            return s;
        }
        int start = pos - 1;
        while (pos < text.length() && ",]} \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
        String word = text.substring(start, pos);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        return word.contains(".") ? (Object) Double.valueOf(word) : Long.valueOf(word);
    }

    /** Passes a separating comma; false, past the closing bracket, when the container ends. */
    private boolean more(char close) {
        skipSpace();
        if (text.charAt(pos) == ',') {
            pos++;
            skipSpace();
        }
        if (text.charAt(pos) != close) return true;
        pos++;
        return false;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private static void write(Object value, StringBuilder sb) {
        String sep = "";
        if (value instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep).append('"').append(e.getKey()).append("\":");
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) value) {
                sb.append(sep);
                write(item, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"').append(value).append('"');
        } else {
            sb.append(value);
        }
    }
}
