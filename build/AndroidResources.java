// Build step (run by exec-maven-plugin with the JDK's source launcher): puts the classes of the AAR
// dependencies on the class paths and runs Debian's aapt once, making R.java for the app and for every
// library package, and the resource apk that Robolectric reads.
// Arguments: the project folder, the build folder.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * No overview here.
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path mainAars = target.resolve("aar/main");
        // Holds main AAR file names so that an AAR found under both aar/main and aar/test is
        // unpacked only once, by the main loop.
        Set<String> mainNames = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (Path aar : list(mainAars)) {
            mainNames.add(aar.getFileName().toString());
            Path res = unpack(aar, target.resolve("classes"), target.resolve("aar-res/" + aar.getFileName()));
            if (res != null) {
                resDirs.add(res);
                // The package of each library that has resources goes into --extra-packages, which
                // gives each one its own R.java. The TreeSet sorts the packages and drops
                // duplicates. A manifest without a package attribute stops the build with
                // IllegalStateException.
                packages.add(manifestPackage(res.getParent().resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                // A null resTarget copies only the classes, so the returned value is always null
                // here and is ignored.
                unpack(aar, target.resolve("test-aar-classes"), null);
            }
        }
        // List.sort is stable, so libraries of equal priority keep the alphabetical order that
        // list() gave them.
        resDirs.sort(Comparator.comparingInt(AndroidResources::priority));
        List<Path> all = new ArrayList<>(resDirs);
        // The app's own folder is put first so that its attr definitions are the ones kept, and
        // libraries that define the same attr get references instead.
        all.add(0, base.resolve("src/main/res"));
        dedupeAttrs(all);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // The -S folders follow the sorted resDirs, with the app's res ahead of every library.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // Packages are joined with ':', for example "a.b:c.d"; -J receives the R sources and -F
        // the packaged resources.
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.apk").toString()));
        // aapt output appears in the build log, and any nonzero exit fails the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Returns the *.aar files sorted by path. A missing folder gives an empty list, so an absent
     * aar/test is allowed.
     */
    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path p : ds) out.add(p);
            }
        }
        Collections.sort(out);
        return out;
    }

    /** com.android.support ahead of androidx, both behind the app's own resources. */
    static int priority(Path res) {
        String name = res.getParent().getFileName().toString();
        try {
            // Reads the manifest again on every comparison and matches by prefix:
            // "android.support.v4" gives 0, "androidx.core" gives 2, and any other package gives
            // 1. The IOException is wrapped because a Comparator cannot throw checked exceptions.
            String pkg = manifestPackage(res.getParent().resolve("AndroidManifest.xml"));
            if (pkg.startsWith("android.support")) return 0;
            if (pkg.startsWith("androidx")) return 2;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return 1;
    }

    /** Unzips the AAR's classes into classes, and its resources and manifest into resTarget. */
    static Path unpack(Path aar, Path classes, Path resTarget) throws IOException {
        // Becomes true only when some res/ file exists. An AAR with just a manifest returns null,
        // so it adds neither an -S folder nor an extra package.
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // The .class entries of classes.jar and of every jar under libs/ are extracted
                // directly; REPLACE_EXISTING lets a later jar overwrite a class with the same
                // name.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || !c.getName().endsWith(".class")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // Copying from the ZipInputStream stops at the end of the current
                            // entry, so the loop can go on to the next class.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (resTarget != null && (name.startsWith("res/") || name.equals("AndroidManifest.xml"))) {
                    hasRes |= name.startsWith("res/");
                    Path out = resTarget.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return hasRes ? resTarget.resolve("res") : null;
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." in the raw text; the XML is not parsed.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** aapt v1 rejects a second definition of an attr with values: later ones become references. */
    static void dedupeAttrs(List<Path> resDirs) throws IOException {
        // Matches either a self-closing <attr .../> or <attr ...>body</attr>. Group 1 holds the
        // attributes and group 3 the body, which is null for the self-closing form. DOTALL lets a
        // body span lines.
        Pattern attr = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
        Pattern nameAttr = Pattern.compile("name=\"([^\"]+)\"");
        // Shared across all folders, so the first definition in list order wins.
        Set<String> seen = new HashSet<>();
        for (Path res : resDirs) {
            List<Path> files = new ArrayList<>();
            // Only values* folders (values, values-v21, ...) are scanned; sorting makes the result
            // independent of directory listing order.
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(res, "values*")) {
                for (Path d : ds) {
                    try (DirectoryStream<Path> xs = Files.newDirectoryStream(d, "*.xml")) {
                        for (Path x : xs) files.add(x);
                    }
                }
            }
            Collections.sort(files);
            for (Path file : files) {
                String xml = new String(Files.readAllBytes(file), "UTF-8");
                Matcher m = attr.matcher(xml);
                StringBuffer out = new StringBuffer();
                boolean changed = false;
                while (m.find()) {
                    Matcher n = nameAttr.matcher(m.group(1));
                    if (!n.find()) continue;
                    String name = n.group(1);
                    // Something counts as a definition when it has a format= attribute or a body
                    // containing a child element such as <enum>. A bare <attr name="x"/> is a
                    // reference and is never recorded or changed.
                    boolean defines = m.group(1).contains("format=") || (m.group(3) != null && m.group(3).contains("<"));
                    if (!defines || name.startsWith("android:")) continue;
                    if (seen.add(name)) continue;
                    // The match is inside a styleable when the last opening tag comes after the
                    // last closing tag. For example, an opening tag at 120 and a closing tag at 40
                    // means inside: the match becomes a reference there, and a top-level duplicate
                    // is deleted.
                    boolean inStyleable = xml.lastIndexOf("<declare-styleable", m.start()) > xml.lastIndexOf("</declare-styleable>", m.start());
                    // quoteReplacement keeps a '$' or '\' in the text from being read as a group
                    // reference.
                    m.appendReplacement(out, Matcher.quoteReplacement(inStyleable ? "<attr name=\"" + name + "\"/>" : ""));
                    changed = true;
                }
                m.appendTail(out);
                // Files with no duplicates are left untouched.
                if (changed) Files.write(file, out.toString().getBytes("UTF-8"));
            }
        }
    }
}
