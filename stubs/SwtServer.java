// Stand-in for the SWT download server (downloads.example), which can't be reached here.
// Start: java stubs/SwtServer.java <folder> <port>
// It answers GET /swt/swt.php?os=O&arch=A with the bytes of <folder>/O-A.jar, and 404 when there is no such file.
// The programs reach it as their HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class SwtServer
{
	public static void main(String[] a_sArgs) throws Exception
	{
		final Path folder = Paths.get(a_sArgs[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(a_sArgs[1])), 0);
		server.createContext("/swt/swt.php", exchange ->
		{
			String os = null;
			String arch = null;
			String query = exchange.getRequestURI().getQuery();
			for(String pair : query == null ? new String[0] : query.split("&"))
			{
				if(pair.startsWith("os=")) {os = pair.substring(3);}
				else if(pair.startsWith("arch=")) {arch = pair.substring(5);}
			}
			Path file = (os == null || arch == null) ? null : folder.resolve(os + "-" + arch + ".jar");
			if(file != null && Files.isRegularFile(file))
			{
				exchange.sendResponseHeaders(200, Files.size(file));
				try(OutputStream out = exchange.getResponseBody()){Files.copy(file, out);}
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
			exchange.close();
		});
		server.start();
		System.out.println("Serving " + folder.toAbsolutePath() + " on port " + server.getAddress().getPort());
	}
}
