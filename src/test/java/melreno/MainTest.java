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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job through Main.main in Surefire's scratch working directory (target/test-work).
 */
public class MainTest {

    @BeforeClass
    public static void makeZipsFolder() {
        new File("docs/zips").mkdirs();
    }

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString("UTF-8");
        out.print(printed);
        return printed;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void helpPrintsHelpOnly() throws Exception {
        String out = run("--help", "-t", "html");
        assertTrue(out.contains("-b/--book"));
        assertFalse(out.contains("生成类型"));
    }

    @Test
    public void zipsAreUnpackedOnceAndCleaned() throws Exception {
        run("-c");
        File own = new File("docs/zips/own.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(own));
        zip.putNextEntry(new ZipEntry("own/dir/readme.txt"));
        zip.write("own zip".getBytes(StandardCharsets.UTF_8));
        zip.close();
        try {
            String out = run("-t", "html");
            assertTrue(out.contains("释放：own.zip"));
            assertTrue(out.contains("请输入目标文件夹。"));
            assertEquals("own zip", read("docs/zips/cache/own/dir/readme.txt"));
            assertFalse(run("-t", "html").contains("释放"));
        } finally {
            own.delete();
        }
        assertTrue(run("--clean").contains("清理完毕。"));
        assertEquals(0, new File("docs/zips/cache").list().length);
    }

    @Test
    public void bookWithoutConfigIsReported() throws Exception {
        File empty = new File("docs/books/empty");
        empty.mkdirs();
        String out = run("-t", "wiki", "-b", "docs/books/empty");
        assertTrue(out.contains("请输入目标文件夹不存在或配置文件不存在："));
        assertTrue(out.contains(empty.getAbsolutePath() + System.getProperty("line.separator")));
        assertTrue(out.contains(new File(empty, "config.kv").getAbsolutePath()));
    }
}
