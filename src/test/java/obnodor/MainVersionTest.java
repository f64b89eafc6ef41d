/*
 * Starts Main with -v in a separate JVM, inside a temporary working directory, and expects it to
 * print the version and exit with status 0 within ten seconds.
 */
package obnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainVersionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionOptionPrintsVersionAndEnds() throws Exception {
		File dir = tmp.newFolder();
		int port;
		// Binding and closing a socket yields a port that was free a moment ago, which goes into
		// the child's own config.properties as blocking_port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.write(new File(dir, "config.properties").toPath(), List.of("blocking_port=" + port));
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The same java binary and class path as the test, so the child runs the classes under
		// test.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "obnodor.Main", "-v")
				.directory(dir).redirectErrorStream(true).start();

		boolean ended = process.waitFor(10, TimeUnit.SECONDS);
		// A child that hangs is killed, so its output can still be read and shown in the failing
		// assertion.
		if (!ended) {
			process.destroyForcibly().waitFor();
		}
		String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());

		assertTrue("o processo não terminou; saída: " + output, ended);
		assertEquals(0, process.exitValue());
		// the accented letter depends on the child's locale, so it is left out of the match
		assertTrue(output, output.contains("Neemo Connect vers") && output.contains(": " + Main.SYSTEM_VERSION));
	}
}
