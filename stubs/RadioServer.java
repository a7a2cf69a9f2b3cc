// Stand-in for the radio's stream server (audio-stream.example:7051) and the agency's site (agency.example:443).
// java stubs/RadioServer.java 'Artist - Title' ...: /stream is an endless ICY stream of silence whose
// StreamTitle moves through the titles given; other paths are files under stubs/.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class RadioServer {

    public static void main(String[] titles) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File("stubs/keystore.p12"), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        for (int port : new int[]{7051, 443}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                try {
                    serve(exchange, titles);
                } catch (Exception e) {
                    exchange.close();
                }
            });
            server.start();
        }
    }

    static void serve(HttpExchange exchange, String[] titles) throws Exception {
        File file = new File("stubs" + exchange.getRequestURI().getPath());
        OutputStream out = exchange.getResponseBody();
        if (file.isFile()) {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), out);
        } else if (!file.getName().equals("stream")) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            // After every 1024 bytes of audio, the title when the listener asks for it
            boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
            if (icy) {
                exchange.getResponseHeaders().add("icy-metaint", "1024");
            }
            exchange.sendResponseHeaders(200, 0);
            for (int i = 0; ; i++) {
                out.write(new byte[1024]);
                if (icy) {
                    byte[] meta = ("StreamTitle='" + titles[i / 50 % titles.length] + "';").getBytes();
                    out.write((meta.length + 15) / 16);
                    out.write(Arrays.copyOf(meta, (meta.length + 15) / 16 * 16));
                }
                out.flush();
                Thread.sleep(100);
            }
        }
        exchange.close();
    }
}
