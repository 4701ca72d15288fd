// Stand-in for the web server that pze.KommenGehen reads at its first start, which is out of reach
// here. The MIDlet reaches it as its HTTP proxy (http.proxyHost, http.proxyPort), so each request
// line names the absolute URL; whatever it names, the answer is status 200 with the page file's bytes.
// Run: java stubs/PageServer.java PAGE-FILE [PORT]; it prints the port it listens on.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PageServer {
    public static void main(String[] args) throws IOException {
        byte[] page = Files.readAllBytes(Paths.get(args[0]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("port " + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                    // The request line and headers end at the first empty line.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    response.write(("HTTP/1.1 200 OK\r\nContent-Length: " + page.length
                            + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    response.write(page);
                    response.writeTo(client.getOutputStream());
                }
            }
        }
    }
}
