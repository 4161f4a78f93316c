/*
 * Runs AdaptiveSWTSwing in a child JVM against a local TestServer and checks the child's exit code
 * and the target file. Each test starts with swt.jar holding "old", so the tests can tell whether
 * the file was overwritten. With "-force" the file is replaced by the server's bytes. With the
 * file already present and no "-force", the file is left as it was.
 */
package ca.bravebex.AdaptiveSWT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Opens a real window: needs a display (xvfb-run -a mvn -B verify)
public class AdaptiveSWTSwingTest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private final byte[] _bytes = new byte[250000];
	private TestServer _server = null;
	private File _file = null;

	@Before
	public void startServer() throws Exception
	{
		// The fixed seed makes the served bytes the same on every run.
		new Random(5).nextBytes(_bytes);
		_server = new TestServer(_bytes);
		_file = _folder.newFile("swt.jar");
		// Writing "old" before each test lets the assertions tell an untouched file from a
		// downloaded one.
		Files.write(_file.toPath(), "old".getBytes());
	}

	@After
	public void stopServer(){_server.stop();}

	@Test
	public void forceDownloadsOverTheFile() throws Exception
	{
		ChildJvm child = new ChildJvm(_server.port(), AdaptiveSWTSwing.class, "-force", _file.getPath());
		assertEquals(child._output, 0, child._exitCode);
		assertArrayEquals(_bytes, Files.readAllBytes(_file.toPath()));
	}

	@Test
	public void failedDownloadExitsWithOne() throws Exception
	{
		// A null body makes the server answer 404, so the forced download fails.
		_server._body = null;
		ChildJvm child = new ChildJvm(_server.port(), AdaptiveSWTSwing.class, "-force", _file.getPath());
		assertEquals(child._output, 1, child._exitCode);
	}

	@Test
	public void existingFileOrBadArgumentsDownloadNothing() throws Exception
	{
		// The file already exists and "-force" is not given, so the child exits with 0.
		ChildJvm child = new ChildJvm(_server.port(), AdaptiveSWTSwing.class, _file.getPath());
		assertEquals(child._output, 0, child._exitCode);
		// Two plain arguments count as bad arguments and give exit code 1.
		child = new ChildJvm(_server.port(), AdaptiveSWTSwing.class, _file.getPath(), "other");
		assertEquals(child._output, 1, child._exitCode);
		// TestServer records the query of every request, so a null query shows that neither child
		// contacted it.
		assertNull(_server._query);
		assertArrayEquals("old".getBytes(), Files.readAllBytes(_file.toPath()));
	}
}
