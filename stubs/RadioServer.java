// Stand-in for the radio's stream server and the agency's site: java stubs/RadioServer.java 'Artist - Title' ...
// /stream is an endless ICY stream of silence moving through those titles; other paths are files under stubs/.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import javax.net.ssl.SSLContext;

public class RadioServer {

    public static void main(String[] titles) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/keystore.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
        for (int port : new int[]{7051, 443}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> serve(exchange, titles));
            server.start();
        }
    }

    static void serve(HttpExchange exchange, String[] titles) throws IOException {
        File file = new File("stubs" + exchange.getRequestURI().getPath());
        OutputStream out = exchange.getResponseBody();
        if (file.isFile()) {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), out);
        } else if (!file.getName().equals("stream")) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            // Every 1024 bytes of audio, a block of 15 x 16 bytes with the title
            exchange.getResponseHeaders().add("icy-metaint", "1024");
            exchange.sendResponseHeaders(200, 0);
            for (int i = 0; ; i++) {
                out.write(new byte[1024]);
                out.write(15);
                out.write(String.format("%-240s", "StreamTitle='" + titles[i / 50 % titles.length] + "';").getBytes());
                out.flush();
                LockSupport.parkNanos(100_000_000);
            }
        }
        exchange.close();
    }
}
