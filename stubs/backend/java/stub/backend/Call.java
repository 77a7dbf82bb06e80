/* Part of the stand-in backend (see StubServer): one request as a route sees it. */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Call {
    /** The JSON body (empty for a multipart upload). */
    public final Map<String, Object> body;
    /** The signed-in user's row, or null on the open paths. */
    public final Map<String, Object> user;
    /** The query parameters. */
    public final Map<String, String> query = new HashMap<>();
    /** A multipart upload's file part: its file name and bytes, else null. */
    public String fileName;
    public byte[] file;

    Call(HttpExchange exchange, Map<String, Object> user) throws IOException {
        this.user = user;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            body = new HashMap<>();
            readPart(bytes, type.substring(type.indexOf("boundary=") + 9));
        } else {
            body = StubServer.parse(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** A field as text: numbers without a needless ".0", null as null. */
    public String str(String key) {
        Object value = body.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    /** A field as a number, or the fallback when it is missing or blank. */
    public int num(String key, int fallback) {
        String value = str(key);
        return value == null || value.isBlank() || "null".equals(value) ? fallback : (int) Double.parseDouble(value);
    }

    /** A field that must be present and not blank, else the reply carries the message. */
    public String need(String key, String message) {
        String value = str(key);
        if (value == null || value.isBlank()) throw new Fail(message);
        return value;
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String key) {
        Object value = body.get(key);
        return value instanceof List ? (List<Object>) value : List.of();
    }

    public String userId() {
        return String.valueOf(user.get("id"));
    }

    private void readPart(byte[] bytes, String boundary) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            int name = head.indexOf("filename=\"");
            if (name < 0) continue;
            fileName = head.substring(name + 10, head.indexOf('"', name + 10));
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            file = content.getBytes(StandardCharsets.ISO_8859_1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
