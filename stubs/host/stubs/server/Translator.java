/*
 * Answers translate and languages requests in the Translator v3 response shapes by running local
 * apertium processes. The constructor reads apertium's modes once and maps their three-letter
 * codes to two-letter ones. That table decides which language pairs translate accepts and which
 * languages are listed.
 */
package stubs.server;

import java.io.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.StubServer.obj;

/** The translator service (Microsoft Translator v3 shapes), translating through Debian's apertium. */
class Translator {
    /** "en>es" -> apertium mode "eng-spa", from the modes `apertium -l` lists. */
    private final Map<String, String> modes = new HashMap<>();
    /** The languages of those modes by code, e.g. "en". */
    private final Map<String, Locale> languages = new TreeMap<>();

    Translator() {
        Map<String, String> iso2 = new HashMap<>();
        for (String l : Locale.getISOLanguages()) iso2.put(new Locale(l).getISO3Language(), l);
        try {
            for (String mode : run("", "apertium", "-l").trim().split("\\s+")) {
                String[] p = mode.split("-");
                if (p.length == 2 && iso2.containsKey(p[0]) && iso2.containsKey(p[1])) {
                    modes.put(iso2.get(p[0]) + ">" + iso2.get(p[1]), mode);
                    languages.put(iso2.get(p[0]), new Locale(iso2.get(p[0])));
                    languages.put(iso2.get(p[1]), new Locale(iso2.get(p[1])));
                }
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("[stub-server] apertium not usable: " + e);
        }
    }

    Object languages(Map<String, String> q, String acceptLanguage) {
        checkVersion(q);
        Locale ui = Locale.forLanguageTag(acceptLanguage == null ? "en" : acceptLanguage.split(",")[0].trim());
        Map<String, Object> list = new TreeMap<>();
        for (Locale l : languages.values()) {
            String dir = Arrays.asList("ar", "he", "fa", "ur").contains(l.getLanguage()) ? "rtl" : "ltr";
            list.put(l.getLanguage(), obj("name", l.getDisplayLanguage(ui), "nativeName", l.getDisplayLanguage(l), "dir", dir));
        }
        return obj("translation", list);
    }

    /** Without "from" the source is taken to be English, the one source this machine can detect. */
    Object translate(Map<String, String> q, String body) {
        checkVersion(q);
        String to = code(q.get("to")), from = code(q.get("from"));
        boolean detect = from == null;
        // Nothing is detected here. A request without from is always treated as English, with
        // score 1.0, whatever language the text is in, unlike the real service.
        from = detect ? "en" : from;
        if (to == null || !languages.containsKey(to)) throw error(400036, "The target language is not valid.");
        if (!languages.containsKey(from)) throw error(400035, "The source language is not valid.");
        String mode = modes.get(from + ">" + to);
        if (mode == null && !from.equals(to)) throw error(400036, "The target language is not valid for this source language.");
        List<?> items;
        try {
            items = (List<?>) Json.parse(body);
        } catch (RuntimeException e) {
            throw error(400074, "The body of the request is not valid JSON.");
        }
        List<Object> out = new ArrayList<>();
        for (Object item : items) {
            Object text = item instanceof Map ? ((Map<?, ?>) item).get("Text") : null;
            if (!(text instanceof String)) throw error(400000, "One of the request inputs is not valid.");
            String result = (String) text;
            try {
                result = mode == null ? result : run(result, "apertium", "-u", mode).replaceAll("\n$", "");
            } catch (IOException | InterruptedException e) {
                throw new StubServer.Fail(500, obj("error", obj("code", 500000, "message", "An unexpected error occurred.")));
            }
            Map<String, Object> r = obj("translations", Arrays.asList(obj("text", result, "to", to)));
            if (detect) r.put("detectedLanguage", obj("language", from, "score", 1.0));
            out.add(r);
        }
        return out;
    }

    private static void checkVersion(Map<String, String> q) {
        if (!"3.0".equals(q.get("api-version"))) throw error(400021, "The API version parameter is missing or invalid.");
    }

    /** "en-US" -> "en"; empty -> null. */
    private static String code(String lang) {
        return lang == null || lang.trim().isEmpty() ? null : lang.trim().toLowerCase().split("[-_]")[0];
    }

    private static StubServer.Fail error(int code, String message) {
        return new StubServer.Fail(400, obj("error", obj("code", code, "message", message)));
    }

    private static String run(String input, String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream o = p.getOutputStream()) {
            o.write(input.getBytes(UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + " failed");
        return out.toString(UTF_8);
    }
}
