/*
 * Parses bodies into maps, lists and Long or Double numbers, and writes answers back with nulls
 * kept and HTML left unescaped.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

/** JSON for the stand-in server (Gson): objects are maps, arrays lists, numbers Long or Double. */
final class Json {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    /** Strict parse of one JSON value; malformed text throws a RuntimeException. */
    static Object parse(String text) {
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            Object v = GSON.getAdapter(Object.class).read(r);
            if (r.peek() != JsonToken.END_DOCUMENT) throw new IllegalArgumentException("trailing characters");
            return v;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String write(Object v) {
        return GSON.toJson(v);
    }
}
