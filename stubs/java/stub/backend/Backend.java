/*
 * Stands in for the app's civil-registry backend, for local runs and tests: an HTTP server on
 * 127.0.0.1 that answers every path of com.alvorio.capil.rest.ApiInterface under /api/, the two
 * multipart uploads (SimpanPengurusan, SimpanRevisi) and the stored files under /upload/, all
 * computed from its own state (see State) and a reference data file (stubs/data/reference.json).
 *
 * Start alone: java -cp <classes>:<gson jar> stub.backend.Backend <port> <reference.json> [state.json]
 * and point the app at it with -Dcapil.server=http://127.0.0.1:<port>/
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

    /** Paths under /api/ (without a trailing slash) answered to GET, and those answered to POST. */
    private static final Set<String> GETS = Set.of("TampilJenisPengurusan", "TampilKategoriPengurusan",
            "TampilKependudukan", "TampilSyarat", "TampilTimeLine", "TampilRevisi", "ListPengurusan", "TampilNotifikasi");
    private static final Set<String> POSTS = Set.of("login", "register", "UpdateProfil", "UpdateImage",
            "UpdateTokenGCM", "ReadNotifikasi", "SimpanPengurusan", "SimpanRevisi");

    private final HttpServer server;
    private final ExecutorService workers;
    private final State state;

    private Backend(HttpServer server, ExecutorService workers, State state) {
        this.server = server;
        this.workers = workers;
        this.state = state;
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port); stateFile may be null for an empty start. */
    public static Backend start(int port, String referenceFile, String stateFile) {
        try {
            State state = State.load(Path.of(referenceFile), stateFile == null ? null : Path.of(stateFile));
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            ExecutorService workers = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            Backend backend = new Backend(server, workers, state);
            server.createContext("/", backend::handle);
            server.setExecutor(workers);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: stub.backend.Backend <port> <reference.json> [state.json]");
            System.exit(2);
        }
        Backend backend = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()));
                return;
            }
            String name = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }
            boolean get = GETS.contains(name);
            if (!get && !POSTS.contains(name)) {
                send(ex, 404, State.answer(0, "Not found"));
                return;
            }
            if (!ex.getRequestMethod().equals(get ? "GET" : "POST")) {
                send(ex, 405, State.answer(0, "Method not allowed"));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Form f = Form.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (name.equals("login")) {
                send(ex, 200, state.login(f));
                return;
            }
            if (name.equals("register")) {
                send(ex, 200, state.register(f));
                return;
            }
            State.User user = state.userForKey(ex.getRequestHeaders().getFirst("Authorization"));
            if (user == null) {
                send(ex, 401, State.answer(0, "Unauthorized"));
                return;
            }
            Map<String, Object> answer = switch (name) {
                case "TampilJenisPengurusan" -> state.jenisPengurusan();
                case "TampilKategoriPengurusan" -> state.kategori(f);
                case "TampilKependudukan" -> state.kependudukan(f);
                case "TampilSyarat" -> state.syarat(f);
                case "TampilTimeLine" -> state.timeline(user, f);
                case "TampilRevisi" -> state.revisi(user, f);
                case "ListPengurusan" -> state.listPengurusan(user, f);
                case "TampilNotifikasi" -> state.notifikasi(user, f);
                case "ReadNotifikasi" -> state.readNotifikasi(user, f);
                case "UpdateProfil" -> state.updateProfil(user, f);
                case "UpdateImage" -> state.updateImage(user, f);
                case "UpdateTokenGCM" -> state.updateToken(user, f);
                case "SimpanPengurusan" -> state.simpanPengurusan(user, f);
                default -> state.simpanRevisi(user, f); // "SimpanRevisi", the last POST path
            };
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 500, State.answer(0, "Kesalahan server: " + e));
        } finally {
            ex.close();
        }
    }

    /** GET /upload/<path>: the stored bytes as image/jpeg, else 404. */
    private void upload(HttpExchange ex, String path) throws IOException {
        byte[] bytes = state.file(path);
        if (!ex.getRequestMethod().equals("GET") || bytes == null) {
            send(ex, 404, State.answer(0, "Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = State.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
