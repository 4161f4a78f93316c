package ca.bravebex.AdaptiveSWT;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * A local HTTP server that the tests reach as the proxy for downloads.example:
 * it answers every request with _body (404 while it is null) and keeps the query it was asked.
 */
class TestServer
{
	/**
	 * Volatile because the handler runs on the server's thread while tests set and read these
	 * fields from their own.
	 */
	volatile byte[] _body = null;
	volatile String _query = null;
	private HttpServer _server = null;

	TestServer(byte[] body) throws IOException
	{
		_body = body;
		// Port 0 lets the system pick a free port; port() reports it.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange ->
		{
			_query = exchange.getRequestURI().getRawQuery();
			// _body is read once, so a change between the null check and the write cannot slip a
			// null in.
			byte[] answer = _body;
			if(answer == null)
			{
				// Length -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			}
			else
			{
				exchange.sendResponseHeaders(200, answer.length);
				try(OutputStream out = exchange.getResponseBody()){out.write(answer);}
			}
			exchange.close();
		});
		_server.start();
	}

	int port(){return _server.getAddress().getPort();}

	void stop(){_server.stop(0);}
}
