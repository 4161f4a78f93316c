package ca.bravebex.AdaptiveSWT;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Runs a main class in a child JVM that reaches the given server as its HTTP proxy,
 * asking for the amd64 build; it fails the test when the child does not end in time.
 */
class ChildJvm
{
	int _exitCode = 0;
	String _output = "";

	ChildJvm(int proxyPort, Class<?> mainClass, String... args) throws Exception
	{
		// The child uses the test JVM's java binary and classpath, and os.arch is forced to amd64
		// so the query does not depend on the host.
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"),
			"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + proxyPort, "-Dos.arch=amd64",
			mainClass.getName()));
		command.addAll(Arrays.asList(args));
		// Output goes to a file rather than a pipe, so a chatty child cannot block on a full pipe
		// while this waits.
		File log = File.createTempFile("child", ".log");
		log.deleteOnExit();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		if(!process.waitFor(60, TimeUnit.SECONDS))
		{
			// The child is killed before failing, so a hung child does not outlive the test.
			process.destroyForcibly();
			fail(mainClass.getSimpleName() + " did not end within 60 seconds: " + new String(Files.readAllBytes(log.toPath())));
		}
		_exitCode = process.exitValue();
		_output = new String(Files.readAllBytes(log.toPath()));
	}
}
