/*
 * Drives PlatformDownloader inside the test JVM. Each test sets os.name and os.arch, and the HTTP
 * proxy properties point its request at a local TestServer. The tests then check what
 * StartDownload returns, the saved bytes, the byte count and the query that reached the server.
 * These system properties are JVM-wide, so @After puts the saved os values back and clears the
 * proxy settings.
 */
package ca.bravebex.AdaptiveSWT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformDownloaderTest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	private final byte[] _bytes = new byte[250000];
	private final String _osName = System.getProperty("os.name");
	private final String _osArch = System.getProperty("os.arch");
	private TestServer _server = null;

	//The server is started before os.name changes, as the JDK reads it at its first socket
	@Before
	public void startServer() throws Exception
	{
		new Random(7).nextBytes(_bytes);
		_server = new TestServer(_bytes);
		// The proxy routes the downloader's HTTP request to the local server, which answers any
		// path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(_server.port()));
	}

	@After
	public void stopServer()
	{
		_server.stop();
		System.setProperty("os.name", _osName);
		System.setProperty("os.arch", _osArch);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The properties are set before constructing the PlatformDownloader, and each call overwrites
	 * the previous platform.
	 */
	private PlatformDownloader downloader(String os, String arch)
	{
		System.setProperty("os.name", os);
		System.setProperty("os.arch", arch);
		return new PlatformDownloader();
	}

	@Test
	public void downloadSavesAndCountsTheBytes() throws Exception
	{
		File file = new File(_folder.getRoot(), "swt.jar");
		PlatformDownloader platformDownloader = downloader("Linux", "amd64");
		assertTrue(platformDownloader.StartDownload(file.getPath()));
		assertArrayEquals(_bytes, Files.readAllBytes(file.toPath()));
		assertEquals(_bytes.length, platformDownloader.getDownloadedBytesCount());
		// The server keeps the raw query, so this is the exact text the downloader sent.
		assertEquals("os=Linux&arch=amd64", _server._query);
	}

	@Test
	public void platformTablePicksTheQuery() throws Exception
	{
		// Each row holds os.name, os.arch and the expected query; for example "Linux" with "i686"
		// must ask for arch=x86, and "Mac OS X" with "x86_64" must ask for cocoaamd64.
		String[][] cases = {
			{"Windows 10", "x86", "os=Windows&arch=x86"},
			{"Windows 10", "amd64", "os=Windows&arch=amd64"},
			{"Linux", "i686", "os=Linux&arch=x86"},
			{"Mac OS X", "x86", "os=Mac&arch=cocoax86"},
			{"Mac OS X", "x86_64", "os=Mac&arch=cocoaamd64"},
			{"Mac OS X", "ppc", "os=Mac&arch=carbon"}};
		for(String[] c : cases)
		{
			// A fresh temp file for each case keeps earlier downloads from affecting the result.
			assertTrue(downloader(c[0], c[1]).StartDownload(_folder.newFile().getPath()));
			// The message names the case that failed.
			assertEquals(c[0] + " " + c[1], c[2], _server._query);
		}
	}

	@Test
	public void failedDownloadReturnsFalse() throws Exception
	{
		// A null body makes the server answer 404, so StartDownload must return false.
		_server._body = null;
		assertFalse(downloader("Linux", "amd64").StartDownload(new File(_folder.getRoot(), "swt.jar").getPath()));
		// The body is restored so that the next failure comes only from the target being a folder.
		_server._body = new byte[10];
		assertFalse(downloader("Linux", "amd64").StartDownload(_folder.newFolder().getPath()));
		// The server is serving bytes here, yet Linux with "aarch64" must still return false.
		assertFalse(downloader("Linux", "aarch64").StartDownload(new File(_folder.getRoot(), "swt.jar").getPath()));
	}
}
