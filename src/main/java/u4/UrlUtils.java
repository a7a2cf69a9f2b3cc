package u4;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class UrlUtils {

    // A playlist gives its first stream address
    public static String resolveUrl(String url) {
        try {
            String path = new URL(url).getPath();
            boolean pls = path.endsWith(".pls");
            if (!pls && !path.endsWith(".m3u"))
                return url;
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (pls && line.startsWith("File1="))
                    return line.substring(6);
                if (!pls && !line.isEmpty() && !line.startsWith("#"))
                    return line;
            }
            return null;
        } catch (IOException e) {
            return url;
        }
    }
}
