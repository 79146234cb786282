/*
 * Stand-in for the app's download server, which can't be had here: the JDK's HTTP
 * server on this machine, serving at /xml/haarcascade.zip a zip of the detectors built
 * from Debian's opencv-data. Debian ships no mcs mouth cascade, so its smile cascade
 * goes in under that name. The JVM's http proxy (http.proxyHost/http.proxyPort) points
 * the app's download URL here.
 */
package downloads;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DownloadServer {

	public static final String CASCADES = "/usr/share/opencv4/haarcascades/";

	/** Each detector's name in the zip, and the file of Debian's it is taken from. */
	public static final String[][] DETECTORS = {
		{"haarcascade_frontalface_alt.xml", "haarcascade_frontalface_alt.xml"},
		{"haarcascade_eye.xml", "haarcascade_eye.xml"},
		{"haarcascade_mcs_mouth.xml", "haarcascade_smile.xml"},
	};

	/** Serves on the port that http.proxyPort names, on this machine only. */
	public static HttpServer start() throws IOException {
		byte[] zip = zip();
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/xml/haarcascade.zip", exchange -> {
			exchange.sendResponseHeaders(200, zip.length);	// Content-Length
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(zip);
			}
		});
		server.start();
		return server;
	}

	private static byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String[] entry : DETECTORS) {
				zip.putNextEntry(new ZipEntry(entry[0]));
				zip.write(Files.readAllBytes(Paths.get(CASCADES + entry[1])));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
