package stubs.server;

import java.util.*;

/** Minimal JSON for the stand-in server: objects are LinkedHashMap, arrays List, numbers Long or Double. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        if (!text.substring(j.i).trim().isEmpty()) throw new IllegalArgumentException("trailing characters at " + j.i);
        return v;
    }

    private boolean take(char c) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        if (i < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!take(c)) throw new IllegalArgumentException("expected " + c + " at " + i);
    }

    private Object value() {
        if (take('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (!take('}')) {
                do {
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (take(','));
                expect('}');
            }
            return m;
        }
        if (take('[')) {
            List<Object> l = new ArrayList<>();
            if (!take(']')) {
                do l.add(value()); while (take(','));
                expect(']');
            }
            return l;
        }
        if (i < s.length() && s.charAt(i) == '"') return string();
        for (Object word : new Object[]{true, false, null}) {
            if (s.startsWith(String.valueOf(word), i)) {
                i += String.valueOf(word).length();
                return word;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    static String write(Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            StringBuilder b = new StringBuilder(map ? "{" : "[");
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                if (b.length() > 1) b.append(',');
                b.append(map ? write(String.valueOf(((Map.Entry<?, ?>) o).getKey())) + ":" + write(((Map.Entry<?, ?>) o).getValue()) : write(o));
            }
            return b.append(map ? "}" : "]").toString();
        }
        if (!(v instanceof String)) return String.valueOf(v);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) v).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
