/*
 * Turns Android library archives into plain JVM classes and resources. main parses --name=value
 * options, unpacks every main and test AAR, gathers their res and assets directories and library
 * packages, then builds one aapt command, saves it and runs it. Class files pass through
 * extractJar, which hands classes outside the support trees to jetify; jetify rewrites only
 * constant-pool strings, using jetifyString and mapType. Static state ties the steps together:
 * JETIFIER_MAP must be filled before the first unpack, and currentAar names the archive being read
 * so JETIFIED can count rewritten classes per AAR.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin with the JDK's single-file source launcher
 * (java AarBuild.java ...), so it needs no compilation and no tool besides aapt.
 *
 * 1. For every AAR in the ordered list written by dependency:build-classpath:
 *    extracts classes.jar and libs/*.jar entries into target/classes (test-only AARs
 *    into target/test-classes) and res/, assets/, AndroidManifest.xml, R.txt into
 *    target/aar/exploded/NAME.
 * 2. Runs Debian's aapt (v1) once over the app's res plus every AAR's res (app first,
 *    then AARs in Maven's dependency order: leftmost wins on conflicts), writing R.java
 *    for the app package and, via --extra-packages, for every AAR package whose R.txt
 *    is not empty, plus the resources apk (.ap_) that Robolectric loads.
 * 3. Jetifies AAR classes outside androidx/support packages that still use android.support
 *    types (e.g. SmartRefreshLayout 2.0.5): their constant-pool type names are rewritten with
 *    the android.support -> androidx table of jetifier-core (what AGP's enableJetifier does).
 */
public class AarBuild {
    public static void main(String[] argv) throws Exception {
        // The key runs from after the dashes to the first '=', so --res=a=b gives key res and
        // value a=b; a repeated key keeps its last value.
        Map<String, String> a = new HashMap<>();
        for (String s : argv) {
            int eq = s.indexOf('=');
            if (!s.startsWith("--") || eq < 0) throw new IllegalArgumentException("bad argument " + s);
            a.put(s.substring(2, eq), s.substring(eq + 1));
        }
        long t0 = System.nanoTime();
        Path work = Paths.get(req(a, "work"));
        Path exploded = work.resolve("exploded");
        Path classes = Paths.get(req(a, "classes"));
        Path testClasses = Paths.get(req(a, "test-classes"));
        Path gen = Paths.get(req(a, "gen"));
        Path apk = Paths.get(req(a, "apk"));

        // Must run before any unpack, because extractJar leaves every class untouched while
        // JETIFIER_MAP is empty; without --jetifier-core nothing is rewritten.
        if (a.containsKey("jetifier-core")) JETIFIER_MAP.putAll(loadJetifierMap(Paths.get(a.get("jetifier-core"))));
        List<Path> aars = readList(Paths.get(req(a, "aars")));
        List<Path> testAars = a.containsKey("test-aars") ? readList(Paths.get(a.get("test-aars"))) : List.of();

        // exploded is rebuilt from scratch so content of AARs dropped from the list does not
        // linger; classes and test-classes are only created, never cleared.
        deleteTree(exploded);
        Files.createDirectories(exploded);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        List<String> resDirs = new ArrayList<>();
        List<String> assetDirs = new ArrayList<>();
        // Insertion order keeps the dependency order, and the set drops repeats, so two AARs
        // declaring one manifest package give a single --extra-packages entry.
        LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
        // Shared by main and test AARs, so a test AAR whose file name was already used gets a
        // numbered directory even under exploded/test.
        Set<String> usedNames = new HashSet<>();
        for (Path aar : aars) {
            Path dir = exploded.resolve(uniqueName(aar, usedNames));
            // All AARs extract classes into the same directory in list order, overwriting existing
            // files, so a class shipped by two AARs ends up as the later one's copy.
            unpack(aar, dir, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
            Path rtxt = dir.resolve("R.txt");
            // An empty R.txt marks a library without resources, which needs no R class; for the
            // others manifestPackage fails the build if no package attribute is found.
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                extraPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : testAars) {
            // Test-only AARs add classes only: their res and assets are unpacked but never passed
            // to aapt.
            unpack(aar, exploded.resolve("test").resolve(uniqueName(aar, usedNames)), testClasses);
        }
        String pkg = req(a, "package");
        // Dropped because --custom-package already makes aapt write the app's R.
        extraPackages.remove(pkg);
        if (!JETIFIED.isEmpty()) System.out.println("AarBuild: jetified (android.support -> androidx) " + JETIFIED);
        long t1 = System.nanoTime();

        // Wiped so R.java files of packages that left the dependency list do not survive.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        String aapt = req(a, "aapt");
        Path framework = Paths.get(req(a, "framework"));
        // Checked up front so a missing framework file gives an install hint instead of an aapt
        // error.
        if (!Files.isRegularFile(framework)) {
            fail("missing " + framework + " (Debian: apt-get install -y aapt android-framework-res)");
        }
        List<String> cmd = new ArrayList<>();
        List<String> shown = new ArrayList<>(); // one option (+ value) per line, for aapt-command.txt
        // -f overwrites existing output, -m places R.java in package directories under -J, and
        // --auto-add-overlay lets later -S directories add resources the earlier ones lack.
        arg(cmd, shown, aapt, "package", "-f", "-m", "--auto-add-overlay");
        arg(cmd, shown, "--custom-package", pkg);
        arg(cmd, shown, "-M", req(a, "manifest"));
        arg(cmd, shown, "-I", framework.toString());
        arg(cmd, shown, "-J", gen.toString());
        arg(cmd, shown, "-F", apk.toString());
        arg(cmd, shown, "--output-text-symbols", work.toString());
        for (String r : req(a, "res").split(Pattern.quote(File.pathSeparator))) { // first -S wins
            // Missing app resource directories are skipped so an absent folder does not stop aapt.
            if (Files.isDirectory(Paths.get(r))) arg(cmd, shown, "-S", r);
        }
        // Library resources follow the app's in dependency order, so the app overrides every
        // library and earlier libraries override later ones.
        for (String r : resDirs) arg(cmd, shown, "-S", r);
        Path appAssets = a.containsKey("assets") ? Paths.get(a.get("assets")) : null;
        if (appAssets != null && Files.isDirectory(appAssets)) arg(cmd, shown, "-A", appAssets.toString());
        for (String d : assetDirs) arg(cmd, shown, "-A", d);
        if (!extraPackages.isEmpty()) arg(cmd, shown, "--extra-packages", String.join(":", extraPackages));
        // Joined with a line-continuation backslash, so the file shows the whole command with one
        // option per line.
        Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", shown)), StandardCharsets.UTF_8);

        Process p;
        try {
            // stderr is merged into stdout and read to the end before waitFor, so aapt cannot
            // stall on a full pipe and all its messages arrive as one string.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            fail("cannot run " + aapt + ": " + e.getMessage() + " (Debian: apt-get install -y aapt android-framework-res)");
            // Never reached since fail exits; it lets the compiler treat p as assigned after the
            // catch.
            return;
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        long t2 = System.nanoTime();
        if (rc != 0) {
            System.err.println(out);
            System.err.println("aapt failed with exit code " + rc + "; command in " + work.resolve("aapt-command.txt"));
            // Exits with aapt's own code so the calling build step fails too.
            System.exit(rc);
        }
        if (!out.isBlank()) System.out.println(out.strip());
        System.out.printf("AarBuild: %d AARs (+%d test-only) unpacked in %d ms, aapt %d ms, R for %s + %d library packages%n",
                aars.size(), testAars.size(), (t1 - t0) / 1_000_000, (t2 - t1) / 1_000_000, pkg, extraPackages.size());
    }

    /**
     * Each part becomes its own process argument, but the call is recorded as one space-joined
     * line: arg(cmd, shown, "-S", "a b") passes two arguments yet shows "-S a b" unquoted.
     */
    static void arg(List<String> cmd, List<String> shown, String... parts) {
        cmd.addAll(Arrays.asList(parts));
        shown.add(String.join(" ", parts));
    }

    /**
     * Ends the JVM with status 1, so callers treat it as never returning.
     */
    static void fail(String msg) {
        System.err.println("AarBuild: " + msg);
        System.exit(1);
    }

    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k + "=");
        return v;
    }

    /** dependency:build-classpath output: one line, File.pathSeparator between entries. */
    static List<Path> readList(Path f) throws IOException {
        List<Path> r = new ArrayList<>();
        if (!Files.exists(f)) return r;
        // Trimming drops the trailing newline; blank pieces, such as the one between two adjacent
        // separators, are skipped and each entry is trimmed.
        for (String s : Files.readString(f).trim().split(Pattern.quote(File.pathSeparator))) {
            if (!s.isBlank()) r.add(Paths.get(s.trim()));
        }
        return r;
    }

    /**
     * Drops a trailing .aar and appends -2, -3 and so on until the name is new: with "core" taken,
     * core.aar becomes "core-2". used.add both tests and records the name.
     */
    static String uniqueName(Path aar, Set<String> used) {
        String base = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        String n = base;
        for (int i = 2; !used.add(n); i++) n = base + "-" + i;
        return n;
    }

    static void unpack(Path aar, Path dir, Path classesOut) throws IOException {
        // Static so extractJar, which sees only the nested stream, can count rewritten classes
        // against this archive.
        currentAar = aar.getFileName().toString();
        Files.createDirectories(dir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Class jars are merged flat into the shared classes directory, not the per-AAR
                // folder; entries matching neither branch are ignored.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // When extractJar returns, the next getNextEntry on zin skips whatever bytes
                    // of this entry remain unread.
                    extractJar(new ZipInputStream(zin), classesOut); // nested zip, read in place
                } else if (n.startsWith("res/") || n.startsWith("assets/")
                        || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    // safe rejects entry names that normalize outside dir, such as res/../../x.
                    Path out = safe(dir, n);
                    Files.createDirectories(out.getParent());
                    Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Manifests and top-level signature files are left out, so merged jars do not overwrite each
     * other's manifest: META-INF/CERT.RSA is skipped, META-INF/sub/CERT.RSA is not.
     */
    static void extractJar(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
            Path f = safe(out, n);
            Files.createDirectories(f.getParent());
            // Only classes outside the androidx, support, arch and material trees are rewritten,
            // and only once a table is loaded; such an entry is read whole into memory.
            if (n.endsWith(".class") && !JETIFIER_MAP.isEmpty() && !isAndroidxOrSupport(n)) {
                byte[] b = jar.readAllBytes();
                byte[] j = jetify(b);
                // jetify returns the very same array when nothing changed, so a different
                // reference means a rewrite and is counted for currentAar.
                if (j != b) JETIFIED.merge(currentAar, 1, Integer::sum);
                Files.write(f, j);
            } else {
                // Copies only the current entry's bytes, since the stream ends at the entry
                // boundary.
                Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // do not close: that would close the enclosing AAR stream
    }

    // ---- minimal Jetifier: rewrite android.support/android.arch type names in the constant pool ----
    static final Map<String, String> JETIFIER_MAP = new HashMap<>();
    /**
     * Archive file name to number of rewritten classes, sorted by name for the report.
     */
    static final Map<String, Integer> JETIFIED = new TreeMap<>();
    static String currentAar;
    /**
     * Greedy over word characters, '/' and '$', so in Landroid/support/v4/app/Fragment; the match
     * is the full class name and stops at ';'.
     */
    static final Pattern OLD_SLASH = Pattern.compile(
            "(?:android/support/|android/arch/|android/databinding/|com/android/databinding/library/baseAdapters/)[\\w/$]*");
    /**
     * Dotted form of the prefixes, as in string constants; the com/android/databinding prefix
     * exists only in slash form.
     */
    static final Pattern OLD_DOT = Pattern.compile(
            "(?:android\\.support\\.|android\\.arch\\.|android\\.databinding\\.)[\\w.$]*");

    static boolean isAndroidxOrSupport(String entry) {
        return entry.startsWith("androidx/") || entry.startsWith("android/support/")
                || entry.startsWith("android/arch/") || entry.startsWith("com/google/android/material/");
    }

    /** "map" -> "types" of jetifier-core's default.generated.config (the table AGP's Jetifier uses). */
    static Map<String, String> loadJetifierMap(Path jetifierCoreJar) throws IOException {
        String cfg;
        try (ZipFile z = new ZipFile(jetifierCoreJar.toFile())) {
            cfg = new String(z.getInputStream(z.getEntry("default.generated.config")).readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the text from the first "types" after "map" to the next '}' and turns every "key":
        // "value" pair in it into a mapping, which relies on that object having no nested braces.
        int start = cfg.indexOf("\"types\"", cfg.indexOf("\"map\""));
        int end = cfg.indexOf('}', start);
        Map<String, String> m = new HashMap<>();
        Matcher mm = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]+)\"").matcher(cfg.substring(start, end));
        while (mm.find()) m.put(mm.group(1), mm.group(2));
        // Fewer than 1000 pairs means the layout differs from what this scan expects, so loading
        // fails instead of quietly jetifying almost nothing.
        if (m.size() < 1000) throw new IOException("unexpected jetifier config in " + jetifierCoreJar);
        return m;
    }

    /**
     * Looks up only the outer class and re-attaches everything from the first '$': with a/Old
     * mapped to b/New, a/Old$Inner$1 becomes b/New$Inner$1; null means unmapped and the caller
     * keeps the match.
     */
    static String mapType(String internalName) {
        int d = internalName.indexOf('$');
        String outer = d < 0 ? internalName : internalName.substring(0, d);
        String to = JETIFIER_MAP.get(outer);
        return to == null ? null : to + (d < 0 ? "" : internalName.substring(d));
    }

    static String jetifyString(String s) {
        // Every match of either pattern contains "android/", "android." or "databinding", so this
        // shortcut never skips a string that could change.
        if (!s.contains("android/") && !s.contains("android.") && !s.contains("databinding")) return s;
        StringBuffer sb = new StringBuffer();
        Matcher m = OLD_SLASH.matcher(s);
        while (m.find()) {
            String to = mapType(m.group());
            // quoteReplacement keeps a '$' in nested class names from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(to != null ? to : m.group()));
        }
        m.appendTail(sb);
        String r = sb.toString();
        sb = new StringBuffer();
        // The dotted pass runs on the slash-pass result, looking names up in slash form and
        // converting the result back to dots.
        m = OLD_DOT.matcher(r);
        while (m.find()) {
            String to = mapType(m.group().replace('.', '/'));
            m.appendReplacement(sb, Matcher.quoteReplacement(to != null ? to.replace('/', '.') : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Rewrites CONSTANT_Utf8 entries (class names, descriptors, signatures, strings); returns b itself if unchanged. */
    static byte[] jetify(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        if (in.readInt() != 0xCAFEBABE) return b;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(0xCAFEBABE);
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The count is one more than the number of slots since index 0 is unused, hence the loop
        // starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Utf8 entries keep the modified UTF-8 form with a two-byte length, so a longer
                // name just gets a new length; writeUTF throws past 65535 bytes.
                case 1: {
                    String v = in.readUTF();
                    String nv = jetifyString(v);
                    if (!nv.equals(v)) changed = true;
                    out.writeUTF(nv);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;
                // Long and Double occupy two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Returning the input array itself is the signal extractJar checks by reference.
        if (!changed) return b;
        // Everything after the pool refers to it by index, and no index moved, so the rest is
        // copied byte for byte.
        in.transferTo(out);
        out.flush();
        return bos.toByteArray();
    }

    /**
     * Path.startsWith compares whole name elements, so with root /t/x a name normalizing to
     * /t/x2/a is rejected rather than passing as a string prefix.
     */
    static Path safe(Path root, String name) throws IOException {
        Path p = root.resolve(name).normalize();
        if (!p.startsWith(root)) throw new IOException("zip entry outside target: " + name);
        return p;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Scans the raw manifest text for the first package="..." instead of parsing the XML.
        Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static void deleteTree(Path p) throws IOException {
        // Missing paths are a no-op; reverse-sorted walk order puts every child before its parent,
        // so each directory is empty when deleted.
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
