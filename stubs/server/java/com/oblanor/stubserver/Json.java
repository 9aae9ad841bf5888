package com.oblanor.stubserver;

// Part of the stand-in for the loan company's backend server (see StubServer). A tiny JSON
// writer and reader, because the server runs on the plain JDK without org.json.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private Json() {
    }

    /** Builds an object from key, value pairs, keeping their order. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            quote(sb, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) {
            // A Double NaN or infinity comes out as bare NaN or Infinity, which JSON does not
            // allow.
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) value) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            quote(sb, value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /**
     * Parses JSON text into Map, List, String, Long, Double, Boolean or null. Throws
     * IllegalArgumentException on malformed text.
     */
    static Object parse(String text) {
        Json.Reader r = new Json.Reader(text);
        Object v = r.value();
        r.skipSpace();
        if (r.pos != text.length()) throw r.error();
        return v;
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) {
            this.s = s;
        }

        IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + pos);
        }

        /**
         * Character.isWhitespace also skips characters such as form feed, which JSON does not
         * count as whitespace.
         */
        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        char next() {
            if (pos >= s.length()) throw error();
            return s.charAt(pos++);
        }

        void expect(String word) {
            if (!s.startsWith(word, pos)) throw error();
            pos += word.length();
        }

        Object value() {
            skipSpace();
            if (pos >= s.length()) throw error();
            char c = s.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                skipSpace();
                if (s.startsWith("}", pos)) {
                    pos++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    if (next() != '"') throw error();
                    String key = string();
                    skipSpace();
                    if (next() != ':') throw error();
                    map.put(key, value());
                    skipSpace();
                    char d = next();
                    if (d == '}') return map;
                    if (d != ',') throw error();
                }
            } else if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<Object>();
                skipSpace();
                if (s.startsWith("]", pos)) {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skipSpace();
                    char d = next();
                    if (d == ']') return list;
                    if (d != ',') throw error();
                }
            } else if (c == '"') {
                pos++;
                return string();
            } else if (c == 't') {
                expect("true");
                return Boolean.TRUE;
            } else if (c == 'f') {
                expect("false");
                return Boolean.FALSE;
            } else if (c == 'n') {
                expect("null");
                return null;
            }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            String num = s.substring(start, pos);
            try {
                // Numbers are read more loosely than JSON allows: "01", "+1" and "1." all parse,
                // giving 1, 1.0 and 1.0.
                if (num.matches("-?\\d+")) return Long.valueOf(num);
                return Double.valueOf(num);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') return sb.toString();
                // Raw control characters inside a string are kept as they are, whereas JSON
                // rejects them.
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw error();
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    // An unknown escape such as \q gives the character itself, whereas JSON
                    // rejects it.
                    default: sb.append(e);
                }
            }
        }
    }
}
