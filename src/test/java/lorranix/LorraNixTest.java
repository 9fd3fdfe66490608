/*
 * End-to-end tests that launch LorraNix in a separate JVM with SMB credentials, a target path and
 * Base64-encoded XML, then inspect its combined output and the files left in the local share
 * directory. save builds the arguments and passes them to run, which captures output and requires
 * exit code 0; assertSaved compares raw bytes on disk.
 */
package lorranix;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

/** Runs the program in a child process against the Samba share started by .ci/samba. */
public class LorraNixTest {
    /**
     * The tests read saved files straight from this directory, so it must be the directory served
     * as "share".
     */
    private static final File SHARE = new File(".samba/share");

    /** Returns stdout and stderr together; the program always exits 0. */
    private static String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-Dfile.encoding=US-ASCII", "-cp", System.getProperty("java.class.path"), "lorranix.LorraNix"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe buffer.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return out;
    }

    private static String save(String pass, String file, String xml, String... debug) throws Exception {
        return run(debug.length > 0 ? debug[0] : "", "--smb_domain=LORRANIX", "--smb_user=lorranix",
                "--smb_pass=" + pass, "--smb_path=smb://127.0.0.1:1445/share/" + file,
                "--xml=" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static void assertSaved(String file, String xml) throws Exception {
        assertArrayEquals(xml.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(SHARE, file).toPath()));
    }

    @Test
    public void savesAndOverwrites() throws Exception {
        // Success is exactly "1" with no trailing newline.
        assertEquals("1", save("lorranix", "a.xml", "<a>hola ñ</a>"));
        assertEquals("1", save("lorranix", "b.xml", "<b>adios</b>"));
        assertSaved("a.xml", "<a>hola ñ</a>");
        assertSaved("b.xml", "<b>adios</b>");
        assertEquals("1", save("lorranix", "a.xml", "<c/>"));
        assertSaved("a.xml", "<c/>");
    }

    @Test
    public void debugPrintsXml() throws Exception {
        // Debug mode echoes the decoded XML on its own line before the success marker.
        assertEquals("XML: <d>x</d>\n1", save("lorranix", "d.xml", "<d>x</d>", "--debug"));
    }

    @Test
    public void noArguments() throws Exception {
        assertEquals("No se encontraron argumentos.\n", run());
    }

    @Test
    public void wrongPasswordWritesNothing() throws Exception {
        // Deleting first ensures the existence check below reflects only this run.
        new File(SHARE, "e.xml").delete();
        String out = save("mala", "e.xml", "<e/>");
        assertTrue(out.contains("Logon failure"));
        assertFalse(out.endsWith("1"));
        assertFalse(new File(SHARE, "e.xml").exists());
    }
}
