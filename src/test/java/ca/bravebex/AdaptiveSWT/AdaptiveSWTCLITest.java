/*
 * Runs AdaptiveSWTCLI in a child JVM whose HTTP proxy is a local TestServer, then checks the
 * child's exit code, its console text and the file it saved. Each test must assign _server before
 * anything can fail, because the @After method calls stop on it.
 */
package ca.bravebex.AdaptiveSWT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdaptiveSWTCLITest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private TestServer _server = null;

	@After
	public void stopServer(){_server.stop();}

	@Test
	public void outputOptionDownloadsTheFile() throws Exception
	{
		byte[] bytes = new byte[250000];
		// A fixed seed gives the same 250000 bytes on every run, so the byte-for-byte check at the
		// end is repeatable.
		new Random(3).nextBytes(bytes);
		_server = new TestServer(bytes);
		File file = new File(_folder.getRoot(), "swt.jar");
		ChildJvm child = new ChildJvm(_server.port(), AdaptiveSWTCLI.class, "-o", file.getPath());
		// The child's console output is the assertion message, so a failure shows what it printed.
		assertEquals(child._output, 0, child._exitCode);
		assertTrue(child._output, child._output.contains("Finished Downloading"));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void badArgumentsOrFailedDownloadExitWithOne() throws Exception
	{
		_server = new TestServer(new byte[10]);
		// "-o" with no path after it is the bad-arguments case.
		ChildJvm child = new ChildJvm(_server.port(), AdaptiveSWTCLI.class, "-o");
		assertEquals(child._output, 1, child._exitCode);
		assertTrue(child._output, child._output.contains("Bad Arguments"));
		// A null body makes the running server answer 404, so the second child's download fails.
		_server._body = null;
		child = new ChildJvm(_server.port(), AdaptiveSWTCLI.class, "-o", new File(_folder.getRoot(), "swt.jar").getPath());
		assertEquals(child._output, 1, child._exitCode);
		assertTrue(child._output, child._output.contains("Could not download file to output location!"));
	}
}
