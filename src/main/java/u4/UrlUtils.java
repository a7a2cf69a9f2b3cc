package u4;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

public class UrlUtils {

    // A .pls or .m3u playlist gives its first stream address, or null
    public static String resolveUrl(String url) {
        if (!url.matches(".*\\.(pls|m3u)"))
            return url;
        try (Scanner playlist = new Scanner(new URL(url).openStream())) {
            return playlist.findWithinHorizon("(?m)^(File1=)?(\\w+://\\S+)", 0) == null ? null : playlist.match().group(2);
        } catch (IOException e) {
            return url;
        }
    }
}
