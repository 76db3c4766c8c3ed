/*
 * Integration tests that drive Main.main with command-line arguments and check what it prints and
 * what it writes under docs/out and docs/zips/cache. copyProject runs once before any test and
 * copies its inputs from the project directory, so every test works on copies. Each test calls
 * run, which captures the output of Main. The checksum and chapter helpers then inspect the
 * generated files. All tests share the one working directory, so the zip cache, the font files and
 * the out folders left by one test are visible to the others.
 */
package melreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job through Main.main in Surefire's scratch working directory (target/test-work),
 * which holds a copy of the example book, docs/zips/docbook-xsl.zip from the README's setup and
 * stubs/hhc.
 */
public class MainTest {

    private static final String BOOK = "docs/books/example";

    @BeforeClass
    public static void copyProject() throws Exception {
        // Depends on the basedir system property; if it is unset, new File(null) throws
        // NullPointerException and no test runs.
        File basedir = new File(System.getProperty("basedir"));
        new File("docs/zips").mkdirs();
        new File("stubs").mkdirs();
        // COPY_ATTRIBUTES carries file attributes as well as content; the book files at 42 get
        // content only.
        for (String path : new String[]{"docs/zips/docbook-xsl.zip", "stubs/hhc"}) {
            Files.copy(new File(basedir, path).toPath(), new File(path).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        new File(BOOK).mkdirs();
        // Only the top-level entries are copied; Files.copy creates a subfolder empty, without its
        // contents.
        for (File file : new File(basedir, BOOK).listFiles()) {
            Files.copy(file.toPath(), new File(BOOK, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush with UTF-8 so the Chinese messages decode unchanged when the buffer is read
        // back as UTF-8.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            Main.main(args);
        } finally {
            // Restored in finally, so a Main that throws does not leave later tests printing into
            // a dead buffer.
            System.setOut(out);
        }
        String printed = bytes.toString("UTF-8");
        // Echoes the captured text so it still appears in the test log.
        out.print(printed);
        return printed;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    private static void assertChecksum(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        // The expected file is "checksum", "md5:<32 hex>" and "sha1:<40 hex>" joined by the
        // platform separator, with no trailing separator.
        String sep = System.getProperty("line.separator");
        assertEquals("checksum" + sep + "md5:" + hex("MD5", data) + sep + "sha1:" + hex("SHA-1", data),
                read(path + ".checksum"));
    }

    private static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            // Pads to two digits: byte 10 gives "0a", and byte -1 gives "ff" rather than a sign.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void assertChapters(String path) throws Exception {
        String html = read(path);
        assertTrue(html.contains("First Chapter"));
        assertTrue(html.contains("Second Chapter"));
    }

    @Test
    public void helpPrintsHelpOnly() throws Exception {
        // -t is given too, to prove that --help stops before any build starts.
        String out = run("--help", "-t", "html");
        assertTrue(out.contains("-b/--book"));
        assertFalse(out.contains("生成类型"));
    }

    @Test
    public void zipsAreUnpackedOnceAndCleaned() throws Exception {
        // Cleans first so the cache cannot already hold own.zip's contents.
        run("-c");
        File own = new File("docs/zips/own.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(own));
        // A nested entry checks that the folders inside the zip are recreated under the cache.
        zip.putNextEntry(new ZipEntry("own/dir/readme.txt"));
        zip.write("own zip".getBytes(StandardCharsets.UTF_8));
        zip.close();
        try {
            String out = run("-t", "html");
            assertTrue(out.contains("释放：own.zip"));
            // No -b is passed, so Main is expected to report the missing book after unpacking.
            assertTrue(out.contains("请输入目标文件夹。"));
            assertEquals("own zip", read("docs/zips/cache/own/dir/readme.txt"));
            // A second run prints no unpack line because the zip is already cached.
            assertFalse(run("-t", "html").contains("释放"));
        } finally {
            // Removed so later runs in the shared directory do not unpack it.
            own.delete();
        }
        assertTrue(run("--clean").contains("清理完毕。"));
        // --clean empties the cache but keeps the folder itself.
        assertEquals(0, new File("docs/zips/cache").list().length);
    }

    @Test
    public void bookWithoutConfigIsReported() throws Exception {
        File empty = new File("docs/books/empty");
        empty.mkdirs();
        String out = run("-t", "wiki", "-b", "docs/books/empty");
        assertTrue(out.contains("请输入目标文件夹不存在或配置文件不存在："));
        // The folder path must be followed directly by a line separator, with the config path
        // reported separately.
        assertTrue(out.contains(empty.getAbsolutePath() + System.getProperty("line.separator")));
        assertTrue(out.contains(new File(empty, "config.kv").getAbsolutePath()));
    }

    @Test
    public void singleHtmlHoldsChaptersAndHeader() throws Exception {
        assertTrue(run("-t", "single", "-b", BOOK).contains("Spend:"));
        assertChapters("docs/out/single/index.html");
        // (?s) lets . span newlines, so the generator meta and stylesheet link may sit anywhere in
        // the page.
        assertTrue(read("docs/out/single/index.html")
                .matches("(?s).*name=\"generator\"><link href=\"style.css\".*"));
        assertTrue(new File("docs/out/single/style.css").exists());
        assertChecksum("docs/out/single/single.zip");
    }

    @Test
    public void htmlIsChunkedAndUnknownTypeBuildsHtml() throws Exception {
        run("-t", "html", "-b", BOOK);
        assertChapters("docs/out/html/index.html");
        assertFalse(new File("docs/out/html/lock").exists());
        assertChecksum("docs/out/html/html.zip");
        // Deleting the page proves that the unknown type wrote it anew.
        new File("docs/out/html/index.html").delete();
        run("-t", "nosuch", "-b", BOOK);
        assertChapters("docs/out/html/index.html");
    }

    @Test
    public void chmIsCompiledByHhc() throws Exception {
        // No -t is passed, so this checks that the default type is chm.
        run("-b", BOOK);
        assertTrue(new File("docs/out/chm/toc.hhc").exists());
        assertFalse(new File("docs/out/chm/lock").exists());
        // The log is produced by running stubs/hhc on the project file.
        assertTrue(read("docs/out/chm/htmlhelp.hhp.log").contains("htmlhelp.chm"));
        assertChecksum("docs/out/chm/htmlhelp.chm");
    }

    @Test
    public void pdfIsSetInTheGeneratedFont() throws Exception {
        // Deleting the font metrics forces this run to regenerate them; the run at 162 must then
        // report them as already present.
        new File("docs/zips/cache/fonts/DejaVuSans.xml").delete();
        run("-t", "pdf", "-b", BOOK);
        assertTrue(new File("docs/zips/cache/fonts/DejaVuSans.xml").exists());
        assertTrue(read("docs/out/pdf/book.pdf.fo").contains("font-family=\"DejaVuSans,"));
        assertTrue(read("docs/out/pdf/book.pdf").contains("DejaVuSans"));
        assertChecksum("docs/out/pdf/book.pdf");
        assertTrue(run("-t", "pdf", "-b", BOOK).contains("已存在字体：DejaVuSans"));
    }

    @Test
    public void siteIsChunkedWithoutChecksum() throws Exception {
        run("-t", "site", "-b", BOOK);
        assertChapters("docs/out/site/index.html");
        assertFalse(new File("docs/out/site/lock").exists());
        assertTrue(new File("docs/out/site/site.zip").exists());
        assertFalse(new File("docs/out/site/site.zip.checksum").exists());
    }

    @Test
    public void wikiGoesOnPastMissingCopySource() throws Exception {
        File config = new File(BOOK, "config.kv");
        String kv = read(config.getPath());
        // Appends a wiki copy entry that points at a file that does not exist.
        Files.write(config.toPath(), (kv + "\nwiki.copy.missing = docs/books/none.css\n")
                .getBytes(StandardCharsets.UTF_8));
        try {
            assertTrue(run("-t", "wiki", "-b", BOOK).contains("需要拷贝的文件不存在。"));
        } finally {
            // Restored in finally because other tests build from the same config.kv.
            Files.write(config.toPath(), kv.getBytes(StandardCharsets.UTF_8));
        }
        // Output is still complete after the missing-source message, so that error does not stop
        // the build.
        assertChapters("docs/out/wiki/wiki.html");
        assertTrue(new File("docs/out/wiki/wiki.zip").exists());
    }
}
