// Stand-in for the script update server (MDDownloader's SERVER_URL*): serves one folder over HTTP
// on 127.0.0.1 (master_e.dat, main_<N>_e.dat, _data/<name>/<name>.<key>.bz2|.dif); 404 otherwise.
package com.lanrilix.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	protected HttpServer m_server;

	/** Serves folder on 127.0.0.1:port (0 picks a free port). */
	public UpdateServer(final File folder, int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		m_server.start();
	}

	public int GetPort() {
		return m_server.getAddress().getPort();
	}

	public void Stop() {
		m_server.stop(0);
	}

	/** UpdateServer <folder> <port> : serves until the process is stopped. */
	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(args[0]).getAbsoluteFile(), Integer.parseInt(args[1]));
		System.out.println("update server: http://127.0.0.1:" + server.GetPort() + "/ serving " + args[0]);
	}
}
