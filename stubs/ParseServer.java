// Stand-in for the parse server: a POST of form field url to /qsy/beb666 fetches that page and answers
// {"code":200,"data":{"title","video_url","pics":[...]}} from its title, video and image sources (made
// absolute), or {"code":500} when the page can't be fetched. Run: java stubs/ParseServer.java
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ParseServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 3008), 0);
        server.createContext("/qsy/beb666", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8), answer = "{\"code\":500}";
            try {
                URI page = URI.create(URLDecoder.decode(form.replaceFirst("^(.*&)?url=([^&]*).*$", "$2"), UTF_8));
                String html = new String(page.toURL().openStream().readAllBytes(), UTF_8), pics = "";
                Matcher images = Pattern.compile("(?is)<img[^>]*?\\ssrc=[\"']([^\"']+)").matcher(html);
                while (images.find()) pics += (pics.isEmpty() ? "" : ",") + quote(page.resolve(images.group(1)));
                String video = find("<video.*?\\ssrc=[\"']([^\"']+)", html);
                answer = "{\"code\":200,\"data\":{\"title\":" + quote(find("<title[^>]*>(.*?)</title>", html).trim())
                        + ",\"video_url\":" + quote(video.isEmpty() ? "" : page.resolve(video)) + ",\"pics\":[" + pics + "]}}";
            } catch (Exception ignored) {
            }
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static String find(String regex, String html) {
        Matcher m = Pattern.compile("(?is)" + regex).matcher(html);
        return m.find() ? m.group(1) : "";
    }

    static String quote(Object text) {
        return '"' + text.toString().replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + '"';
    }
}
