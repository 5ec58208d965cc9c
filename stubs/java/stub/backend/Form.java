/*
 * Stands in for the app's civil-registry backend, for local runs and tests: the fields of one
 * request, read from the query string and from an x-www-form-urlencoded or multipart/form-data body.
 */
package stub.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The named parts of a request, in the order they came; a name may repeat ("syarat[]"). */
final class Form {

    /** One field: its text, or a file when filename is not null. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile(";\\s*boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final Map<String, List<Part>> parts = new LinkedHashMap<>();

    /** Reads the query string (may be null) and the body as its Content-Type says. */
    static Form parse(String query, String contentType, byte[] body) {
        Form form = new Form();
        form.addEncoded(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.addEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                form.addMultipart(body, m.group(1));
            }
        }
        return form;
    }

    /** The text of the first field with this name, or null. */
    String get(String name) {
        List<Part> list = parts.get(name);
        return list == null ? null : list.get(0).text();
    }

    /** The texts of every field with this name, in order. */
    List<String> all(String name) {
        List<String> texts = new ArrayList<>();
        for (Part p : parts.getOrDefault(name, List.of())) {
            texts.add(p.text());
        }
        return texts;
    }

    /** The first file part with this name, or null. */
    Part file(String name) {
        for (Part p : parts.getOrDefault(name, List.of())) {
            if (p.filename != null) {
                return p;
            }
        }
        return null;
    }

    private void add(String name, Part part) {
        parts.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
    }

    private void addEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            add(name, new Part(null, value.getBytes(StandardCharsets.UTF_8)));
        }
    }

    /**
     * Body layout: "--boundary" CRLF headers CRLF CRLF data CRLF "--boundary" ... "--boundary--".
     * Each part's Content-Disposition gives its name and, for a file, its filename; other part
     * headers (Content-Type, Content-Transfer-Encoding, Content-Length) are ignored.
     */
    private void addMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return; // closing delimiter
            }
            int headersStart = pos + 2; // skip CRLF after the delimiter
            int dataStart = indexOf(body, headerEnd, headersStart);
            if (dataStart < 0) {
                return;
            }
            int dataEnd = indexOf(body, nextDelimiter, dataStart + headerEnd.length);
            if (dataEnd < 0) {
                return;
            }
            String headers = new String(body, headersStart, dataStart - headersStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart + headerEnd.length, dataEnd);
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    String value = line.substring("content-disposition:".length());
                    Matcher n = NAME.matcher(value);
                    if (n.find()) {
                        name = n.group(1);
                    }
                    Matcher f = FILENAME.matcher(value);
                    if (f.find()) {
                        filename = f.group(1);
                    }
                }
            }
            if (name != null) {
                add(name, new Part(filename, data));
            }
            pos = dataEnd + 2; // points at the next "--boundary"
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
