/*
 * Turns the downloaded libraries and the project sources into what the Robolectric tests need,
 * running six steps in a fixed order where each step reads what an earlier one left on disk. The
 * jetified copies feed the unpack step, the unpacked res directories and manifest packages build
 * the aapt command, and the aapt output paths go into the properties file. Steps one, two and six
 * skip work already present (an up-to-date jetified file, an existing aar directory, an existing
 * keystore), so the matching output under target must be removed to redo them. run, copyTree and
 * unzip are the shared helpers, and a failing external tool stops the whole build with an
 * exception.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven (antrun) in generate-sources: jetifies the support-era AARs and jars
 * (Glide), unpacks every AAR's classes and the jars into target/classes, assembles the assets
 * (with the fonts copied from Debian's DejaVu package), runs aapt for R and the resource package,
 * writes Robolectric's test_config.properties and makes the push backend stand-in's certificate.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class AndroidBuild {

    public static void main(String[] args) throws Exception {
        // With fewer than three arguments this throws ArrayIndexOutOfBoundsException before
        // anything is written.
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String framework = args[2];

        List<Path> aars = new ArrayList<>();
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Only .aar and .jar files are kept, and sorting makes every later step, including the
            // order of -S flags given to aapt, the same on each run.
            s.filter(p -> p.toString().endsWith(".aar") || p.toString().endsWith(".jar")).sorted().forEach(aars::add);
        }

        // 1. jetify the AARs and jars that are not androidx
        Path jetified = target.resolve("jetified");
        Files.createDirectories(jetified);
        Set<FileMapping> mappings = new HashSet<>();
        List<Path> inputs = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString();
            // Files whose names start with androidx. are used as they are; every other file is
            // jetified into target/jetified under the same name, and that copy is used instead.
            if (name.startsWith("androidx.")) {
                inputs.add(aar);
            } else {
                Path out = jetified.resolve(name);
                // An input is queued only when its output is missing or older; for example, an
                // input touched after the last run has a later mtime, compareTo gives a negative
                // value, and it is jetified again. The output path joins inputs in both cases.
                if (!Files.exists(out) || Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                    mappings.add(new FileMapping(aar.toFile(), out.toFile()));
                }
                inputs.add(out);
            }
        }
        // The processor is built only when at least one mapping is queued, and transform2 handles
        // all queued mappings in a single call.
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null);
            processor.transform2(mappings, true, false);
        }

        // 2. unpack them: classes into target/classes, res dirs and packages for aapt
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<String> resDirs = new ArrayList<>();
        // A TreeSet keeps the packages unique and sorted, so two AARs declaring the same package
        // add it once and the joined --extra-packages value is stable; the fixed package is always
        // included.
        Set<String> packages = new TreeSet<>();
        packages.add("com.dalsanex.hello");
        // Captures the value of the first package="..." attribute without its quotes; for
        // package="a.b" the group is a.b.
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : inputs) {
            // Jars carry only classes, so they go straight into target/classes and add no res
            // directory or package.
            if (aar.toString().endsWith(".jar")) {
                unzip(Files.newInputStream(aar), classes);
                continue;
            }
            // Only a trailing .aar is removed; "lib-1.0.aar" gives the directory name "lib-1.0".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            // An existing directory means this AAR was unpacked on an earlier run, so its classes
            // are not copied again; target/aar and target/classes must be cleared together for the
            // classes to be restored.
            if (!Files.exists(dir)) {
                unzip(Files.newInputStream(aar), dir);
                // classes.jar is optional; an AAR without one contributes only resources.
                Path classesJar = dir.resolve("classes.jar");
                if (Files.exists(classesJar)) {
                    unzip(Files.newInputStream(classesJar), classes);
                }
                // Jars bundled under libs are unpacked into the same classes tree; other files
                // there are ignored.
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : (Iterable<Path>) s::iterator) {
                            if (jar.toString().endsWith(".jar")) {
                                unzip(Files.newInputStream(jar), classes);
                            }
                        }
                    }
                }
            }
            // This part runs for cached AARs too, so resDirs and packages are rebuilt in full on
            // every run.
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                try (Stream<Path> s = Files.list(res)) {
                    // An empty res directory gets no -S flag and adds no package. When res has
                    // entries, AndroidManifest.xml must exist, or readString throws
                    // NoSuchFileException.
                    if (s.findAny().isPresent()) {
                        resDirs.add(res.toString());
                        Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                        // Without a match, the res directory is still passed to aapt but no R
                        // class is generated for its package.
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
        }

        // 3. assets: the project's own plus the fonts it names, copied from DejaVu
        Path assets = target.resolve("assets");
        // Files.walk throws NoSuchFileException if src/main/assets does not exist.
        copyTree(base.resolve("src/main/assets"), assets);
        // Created here in case the project's assets contained no fonts directory.
        Files.createDirectories(assets.resolve("fonts"));
        Path dejavu = Path.of("/usr/share/fonts/truetype/dejavu");
        // The font files are overwritten on every run, and a missing source file makes Files.copy
        // throw NoSuchFileException.
        Files.copy(dejavu.resolve("DejaVuSerif.ttf"), assets.resolve("fonts/Merriweather-Regular.ttf"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(dejavu.resolve("DejaVuSerif-Italic.ttf"), assets.resolve("fonts/Merriweather-LightItalic.ttf"), StandardCopyOption.REPLACE_EXISTING);

        // 4. aapt: R classes with the same ids for the app, the push library and the AARs
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -f overwrites existing output, -m creates package directories under the -J path, -I
        // links against the framework resources, and --auto-add-overlay accepts resources that
        // appear only in a later -S directory; the project's own res is passed first.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // The packages are joined with colons, so {a.b, c.d} becomes "a.b:c.d" and aapt writes an
        // R class for each with the same ids. -F writes the resource package that the properties
        // below point to.
        cmd.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // run throws if aapt exits with a non-zero code, so no properties file is written after a
        // failed aapt run.
        run(cmd);

        // 5. Robolectric's binary resources mode reads this file
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths are written exactly as Path.toString gives them, one key per line, with the
        // final line ending in a newline.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.dalsanex.android.mpm.guidedutri\n");

        // 6. the push backend stand-in's certificate, and a trust store holding it
        Path stubs = target.resolve("stubs");
        Files.createDirectories(stubs);
        Path keystore = stubs.resolve("push-backend.p12");
        // Only the keystore's presence is checked, so delete it to regenerate the key, the
        // exported certificate and the trust store together.
        if (!Files.exists(keystore)) {
            run(List.of("keytool", "-genkeypair", "-alias", "push-backend", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "36500", "-dname", "CN=push-backend.example", "-ext", "SAN=dns:push-backend.example",
                    "-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", "changeit"));
            // Must run after the key pair exists; it writes the certificate file that the import
            // below reads into a separate trust store.
            run(List.of("keytool", "-exportcert", "-alias", "push-backend", "-keystore", keystore.toString(),
                    "-storepass", "changeit", "-file", stubs.resolve("push-backend.cer").toString()));
            run(List.of("keytool", "-importcert", "-noprompt", "-alias", "push-backend", "-file",
                    stubs.resolve("push-backend.cer").toString(), "-keystore", stubs.resolve("truststore.p12").toString(),
                    "-storetype", "PKCS12", "-storepass", "changeit"));
        }
    }

    /**
     * The child process shares this JVM's standard streams, so tool output appears in the build
     * log. waitFor blocks until the tool exits, and any non-zero code throws with the full command
     * joined by spaces.
     */
    private static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }

    /**
     * Files.walk visits the root first, which relativizes to an empty path and creates the
     * destination itself; it also visits each directory before its contents, so parents exist
     * before any file is copied into them.
     */
    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Closing the ZipInputStream also closes the stream passed in, so callers hand over ownership.
     * An entry whose normalized path falls outside dir, such as "../x", is skipped, and so is
     * META-INF/MANIFEST.MF in any letter case, so no jar's manifest lands in the shared classes
     * tree.
     */
    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.getName().equalsIgnoreCase("META-INF/MANIFEST.MF")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created for every file, because an entry can appear without or
                    // before its directory entry.
                    Files.createDirectories(out.getParent());
                    // Copies only the bytes of the current entry, and replaces a file of the same
                    // name already unpacked from another jar.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
