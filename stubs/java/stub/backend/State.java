/*
 * Stands in for the app's civil-registry backend, for local runs and tests: the stored state
 * (users, keys, submissions, stages, documents, revisions, notices, uploaded files), the reference
 * data, and every operation the server answers from them. All access is synchronised on this object.
 *
 * Starting-state file (JSON; every list may be left out; ids are numbers or numeric strings; times
 * are "yyyy-MM-dd HH:mm:ss"):
 * {
 *   "users": [{"id": 1, "nama": "Budi Santoso", "email": "budi@contoh.id", "no_hp": "081234567890",
 *              "password": "rahasia1", "nik": null, "foto": null, "key": "kunci-budi", "token_gcm": null}],
 *   "submissions": [{"id": 1, "user_id": 1, "jenis_pengurusan_id": 7, "kategori_id": 1,
 *              "status_kependudukan_id": 1, "status": 0, "urutan": 2, "no_tracking": "CP20240105-0001",
 *              "created": "2024-01-05 09:00:00",
 *              "tahap": [{"urutan": 1, "waktu_mulai": "2024-01-05 09:00:00",
 *                         "waktu_selesai": "2024-01-06 10:00:00", "nama_petugas": "Siti Aminah"},
 *                        {"urutan": 2, "waktu_mulai": "2024-01-06 10:00:00"}]}],
 *   "documents": [{"id": 1, "submission_id": 1, "nama_berkas": "Fotokopi KTP", "file": "ktp_budi.jpg"}],
 *   "revisions": [{"id": 1, "document_id": 1, "catatan": "Foto buram", "open": true,
 *              "waktu": "2024-01-06 10:00:00"}],
 *   "notices":   [{"id": 1, "user_id": 1, "jenis_pengurusan_id": 7, "keterangan": "Berkas perlu direvisi",
 *              "created_at": "2024-01-06 10:00:00", "read": 0}]
 * }
 * - users.key: when set, it is a valid Authorization key from the start (a logged-in user).
 * - submissions.status: 0 needs revision, 1 finished, 2 in process, 3 revision sent, 4 refused.
 *   urutan: order of the current stage (1 = the first stage of the service in reference.json).
 *   tahap: one entry per started stage; waktu_selesai and nama_petugas only for finished stages.
 *   A current stage without an entry counts as started at "created".
 * - documents.file: the file name under upload/berkas/images-400/. A file named here has no bytes, so
 *   its address answers 404 until SimpanRevisi replaces it.
 * - revisions.open: true while the document still waits for a new file.
 * - notices.read: 0 or 1.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String BERKAS = "berkas/images-400/";
    private static final String PROFIL = "profil/images-100/";

    // ---- reference data (reference.json) ----
    static final class Reference {
        List<Map<String, String>> kategori = new ArrayList<>();
        List<Map<String, String>> kependudukan = new ArrayList<>();
        List<Map<String, String>> syarat = new ArrayList<>();
        List<Service> jenis_pengurusan = new ArrayList<>();
    }

    static final class Service {
        String id, jenis_pengurusan, url_icon;
        List<ServiceKategori> kategori = new ArrayList<>();
        List<String> syarat = new ArrayList<>();
        Map<String, List<String>> syarat_khusus = new HashMap<>();
        List<Map<String, String>> tahap = new ArrayList<>();
    }

    static final class ServiceKategori {
        String id;
        List<String> kependudukan = new ArrayList<>();
    }

    // ---- stored rows (the starting-state file) ----
    static class Row {
        int id;
    }

    static final class User extends Row {
        String nama, email, no_hp, password, nik, foto, key, token_gcm;
    }

    static final class Submission extends Row {
        int user_id, jenis_pengurusan_id, kategori_id, status_kependudukan_id, status, urutan;
        String no_tracking, created;
        List<Step> tahap = new ArrayList<>();
    }

    static final class Step {
        int urutan;
        String waktu_mulai, waktu_selesai, nama_petugas;
    }

    static final class Document extends Row {
        int submission_id;
        String nama_berkas, file;
    }

    static final class Revision extends Row {
        int document_id;
        String catatan, waktu;
        boolean open;
    }

    static final class Notice extends Row {
        int user_id, jenis_pengurusan_id, read;
        String keterangan, created_at;
    }

    static final class Data {
        List<User> users = new ArrayList<>();
        List<Submission> submissions = new ArrayList<>();
        List<Document> documents = new ArrayList<>();
        List<Revision> revisions = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
    }

    private final Reference ref;
    private final Data data;
    private final Map<String, Integer> keys = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int fileSeq;

    private State(Reference ref, Data data) {
        this.ref = ref;
        this.data = data;
        for (User u : data.users) {
            if (u.key != null) {
                keys.put(u.key, u.id);
            }
        }
        for (Submission s : data.submissions) {
            if (service(String.valueOf(s.jenis_pengurusan_id)) == null) {
                throw new IllegalArgumentException("submission " + s.id + ": unknown jenis_pengurusan_id " + s.jenis_pengurusan_id);
            }
        }
    }

    static State load(Path referenceFile, Path stateFile) throws IOException {
        Reference ref;
        try (Reader r = Files.newBufferedReader(referenceFile, StandardCharsets.UTF_8)) {
            ref = GSON.fromJson(r, Reference.class);
        }
        Data data = new Data();
        if (stateFile != null) {
            try (Reader r = Files.newBufferedReader(stateFile, StandardCharsets.UTF_8)) {
                data = GSON.fromJson(r, Data.class);
            }
        }
        return new State(ref, data);
    }

    // ---- answers ----
    static Map<String, Object> answer(int success, Object msg) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("success", success);
        a.put("msg", msg);
        return a;
    }

    private static Map<String, Object> list(List<? extends Map<String, ?>> items) {
        return answer(1, GSON.toJson(items));
    }

    /** One page of rows (page starts at 1); pageSelanjutnya is page + 1 while rows remain, else 0. */
    private static Map<String, Object> paged(List<Map<String, Object>> rows, Form f) {
        int page = Math.max(1, number(f.get("page"), 1));
        int per = Math.max(1, number(f.get("dataPerpage"), 10));
        int from = (int) Math.min((long) (page - 1) * per, rows.size());
        int to = Math.min(from + per, rows.size());
        Map<String, Object> a = list(rows.subList(from, to));
        a.put("pageSelanjutnya", to < rows.size() ? page + 1 : 0);
        return a;
    }

    private static Map<String, Object> denied() {
        Map<String, Object> a = answer(0, "Akses ditolak");
        a.put("pageSelanjutnya", 0);
        return a;
    }

    // ---- users and keys ----
    synchronized Map<String, Object> register(Form f) {
        String nama = f.get("name"), hp = f.get("no_hp"), email = f.get("email"), password = f.get("password");
        if (blank(nama) || blank(hp) || blank(email) || blank(password)) {
            return answer(0, "Data pendaftaran belum lengkap");
        }
        if (owner(email, hp, -1) != null) {
            return answer(0, "Email atau nomor HP telah digunakan");
        }
        User u = new User();
        u.id = nextId(data.users);
        u.nama = nama;
        u.no_hp = hp;
        u.email = email;
        u.password = password;
        u.token_gcm = f.get("token");
        data.users.add(u);
        Map<String, Object> a = answer(1, "Pendaftaran berhasil");
        a.put("key", newKey(u));
        a.put("user_id", String.valueOf(u.id));
        return a;
    }

    synchronized Map<String, Object> login(Form f) {
        String hp = f.get("no_hp"), password = f.get("password");
        for (User u : data.users) {
            if (u.no_hp != null && u.no_hp.equals(hp) && u.password != null && u.password.equals(password)) {
                if (!blank(f.get("token"))) {
                    u.token_gcm = f.get("token");
                }
                Map<String, Object> a = answer(1, "Login berhasil");
                a.put("key", newKey(u));
                a.put("user_id", String.valueOf(u.id));
                a.put("nama", u.nama);
                a.put("email", u.email);
                a.put("no_hp", u.no_hp);
                a.put("nik", u.nik);
                a.put("foto", u.foto);
                return a;
            }
        }
        return answer(0, "Nomor HP atau password salah");
    }

    /** The user a raw Authorization key belongs to, or null. */
    synchronized User userForKey(String key) {
        Integer id = key == null ? null : keys.get(key);
        return id == null ? null : find(data.users, id);
    }

    synchronized Map<String, Object> updateProfil(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        if (owner(f.get("email"), f.get("no_hp"), u.id) != null) {
            return answer(0, "Email atau nomor HP telah digunakan");
        }
        if (f.get("nama") != null) u.nama = f.get("nama");
        if (f.get("nik") != null) u.nik = f.get("nik");
        if (f.get("email") != null) u.email = f.get("email");
        if (f.get("no_hp") != null) u.no_hp = f.get("no_hp");
        return answer(1, "Profil berhasil diperbarui");
    }

    synchronized Map<String, Object> updateImage(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        Form.Part foto = f.file("foto");
        if (foto == null) {
            return answer(0, "Foto belum dikirim");
        }
        if (u.foto != null) {
            files.remove(PROFIL + u.foto);
        }
        u.foto = store(PROFIL, "profil", foto);
        Map<String, Object> a = answer(1, "Foto berhasil diperbarui");
        a.put("foto", u.foto);
        return a;
    }

    synchronized Map<String, Object> updateToken(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        u.token_gcm = f.get("token");
        return answer(1, "Token berhasil disimpan");
    }

    // ---- reference lists ----
    synchronized Map<String, Object> jenisPengurusan() {
        List<Map<String, String>> items = new ArrayList<>();
        for (Service s : ref.jenis_pengurusan) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", s.id);
            item.put("jenis_pengurusan", s.jenis_pengurusan);
            item.put("url_icon", s.url_icon);
            items.add(item);
        }
        return list(items);
    }

    synchronized Map<String, Object> kategori(Form f) {
        Service s = service(f.get("jenis_pengurusan_id"));
        if (s == null) {
            return answer(0, "Jenis pengurusan tidak ditemukan");
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (ServiceKategori k : s.kategori) {
            items.add(byId(ref.kategori, k.id));
        }
        return list(items);
    }

    synchronized Map<String, Object> kependudukan(Form f) {
        ServiceKategori k = serviceKategori(service(f.get("jenis_pengurusan_id")), f.get("kategori_id"));
        if (k == null) {
            return answer(0, "Kategori pengurusan tidak ditemukan");
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (String id : k.kependudukan) {
            items.add(byId(ref.kependudukan, id));
        }
        return list(items);
    }

    synchronized Map<String, Object> syarat(Form f) {
        Service s = service(f.get("jenis_pengurusan_id"));
        String kategoriId = f.get("kategori_id"), statusId = f.get("status_kependudukan_id");
        if (!offered(s, kategoriId, statusId)) {
            return answer(0, "Pilihan pengurusan tidak ditemukan");
        }
        List<Map<String, String>> items = new ArrayList<>();
        for (String id : s.syarat_khusus.getOrDefault(kategoriId + "-" + statusId, s.syarat)) {
            items.add(byId(ref.syarat, id));
        }
        return list(items);
    }

    // ---- submissions ----
    synchronized Map<String, Object> simpanPengurusan(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        Service s = service(f.get("jenis_pengurusan_id"));
        String kategoriId = f.get("kategori_id"), statusId = f.get("status_kependudukan_id");
        if (!offered(s, kategoriId, statusId)) {
            return answer(0, "Pilihan pengurusan tidak ditemukan");
        }
        List<String> syarat = f.all("syarat[]");
        if (syarat.isEmpty()) {
            return answer(0, "Berkas belum dikirim");
        }
        for (int i = 0; i < syarat.size(); i++) {
            if (f.file("berkas" + i) == null) {
                return answer(0, "Berkas " + syarat.get(i) + " belum dikirim");
            }
        }
        String now = now();
        Submission sub = new Submission();
        sub.id = nextId(data.submissions);
        sub.user_id = u.id;
        sub.jenis_pengurusan_id = Integer.parseInt(s.id);
        sub.kategori_id = Integer.parseInt(kategoriId);
        sub.status_kependudukan_id = Integer.parseInt(statusId);
        sub.status = 2;
        sub.urutan = 1;
        sub.created = now;
        sub.no_tracking = "CP" + LocalDateTime.now().format(DAY) + "-" + String.format("%04d", sub.id);
        Step first = new Step();
        first.urutan = 1;
        first.waktu_mulai = now;
        sub.tahap.add(first);
        data.submissions.add(sub);
        for (int i = 0; i < syarat.size(); i++) {
            Document d = new Document();
            d.id = nextId(data.documents);
            d.submission_id = sub.id;
            d.nama_berkas = syarat.get(i);
            d.file = store(BERKAS, "berkas", f.file("berkas" + i));
            data.documents.add(d);
        }
        notice(u.id, sub.jenis_pengurusan_id, "Pengajuan " + s.jenis_pengurusan + " diterima, no tracking " + sub.no_tracking);
        return answer(1, "Berkas berhasil dikirim");
    }

    synchronized Map<String, Object> listPengurusan(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        List<Submission> own = new ArrayList<>();
        for (Submission sub : data.submissions) {
            if (sub.user_id == u.id) {
                own.add(sub);
            }
        }
        own.sort(Comparator.comparing((Submission sub) -> sub.created == null ? "" : sub.created)
                .thenComparingInt(sub -> sub.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Submission sub : own) {
            Service s = service(String.valueOf(sub.jenis_pengurusan_id));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(sub.id));
            item.put("waktu_pengurusan", sub.created);
            item.put("jenis_pengurusan_id", s.id);
            item.put("jenis_pengurusan", s.jenis_pengurusan);
            item.put("kategori", name(ref.kategori, String.valueOf(sub.kategori_id), "kategori"));
            item.put("status_kependudukan", name(ref.kependudukan, String.valueOf(sub.status_kependudukan_id), "status_kependudukan"));
            item.put("status_pengurusan", String.valueOf(sub.status));
            item.put("stepper", stageName(s, sub.urutan));
            item.put("urutan", String.valueOf(sub.urutan));
            item.put("no_tracking", sub.no_tracking);
            item.put("nama_petugas", lastOfficer(sub));
            item.put("waktu_pindah_step", stepStart(sub, sub.urutan));
            rows.add(item);
        }
        return paged(rows, f);
    }

    synchronized Map<String, Object> timeline(User u, Form f) {
        Submission sub = ownSubmission(u, f.get("pengurusan_id"));
        if (sub == null) {
            return answer(0, "Pengurusan tidak ditemukan");
        }
        Service s = service(String.valueOf(sub.jenis_pengurusan_id));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < s.tahap.size(); i++) {
            int urutan = i + 1;
            Step step = step(sub, urutan);
            boolean done = step != null && step.waktu_selesai != null;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", s.tahap.get(i).get("id"));
            item.put("urutan", String.valueOf(urutan));
            item.put("stepper", s.tahap.get(i).get("stepper"));
            item.put("waktu_mulai", stepStart(sub, urutan));
            item.put("waktu_selesai", done ? step.waktu_selesai : null);
            item.put("nama_petugas", done ? step.nama_petugas : null);
            items.add(item);
        }
        return list(items);
    }

    synchronized Map<String, Object> revisi(User u, Form f) {
        Submission sub = ownSubmission(u, f.get("pengurusan_id"));
        if (sub == null) {
            return answer(0, "Pengurusan tidak ditemukan");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Document d : data.documents) {
            if (d.submission_id != sub.id) {
                continue;
            }
            Revision open = openRevision(d);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("revisi_id", open == null ? null : String.valueOf(open.id));
            item.put("berkas_id", String.valueOf(d.id));
            item.put("pengurusan_id", String.valueOf(sub.id));
            item.put("nama_berkas", d.nama_berkas);
            item.put("url_berkas", d.file);
            item.put("waktu_kirim_revisi", open == null ? null : open.waktu);
            item.put("catatan", open == null ? null : open.catatan);
            items.add(item);
        }
        return list(items);
    }

    synchronized Map<String, Object> simpanRevisi(User u, Form f) {
        Submission sub = ownSubmission(u, f.get("pengurusan_id"));
        if (sub == null) {
            return answer(0, "Pengurusan tidak ditemukan");
        }
        List<Document> docs = new ArrayList<>();
        for (int i = 0; f.get("berkas_id" + i) != null; i++) {
            Document d = find(data.documents, number(f.get("berkas_id" + i), -1));
            if (d == null || d.submission_id != sub.id) {
                return answer(0, "Berkas tidak ditemukan");
            }
            if (f.file("berkas_baru" + i) == null) {
                return answer(0, "Berkas " + d.nama_berkas + " belum dikirim");
            }
            docs.add(d);
        }
        if (docs.isEmpty()) {
            return answer(0, "Berkas revisi belum dikirim");
        }
        for (int i = 0; i < docs.size(); i++) {
            Document d = docs.get(i);
            files.remove(BERKAS + d.file);
            d.file = store(BERKAS, "berkas", f.file("berkas_baru" + i));
            for (Revision r : data.revisions) {
                if (r.document_id == d.id) {
                    r.open = false;
                }
            }
        }
        sub.status = 3;
        Service s = service(String.valueOf(sub.jenis_pengurusan_id));
        notice(u.id, sub.jenis_pengurusan_id, "Revisi " + s.jenis_pengurusan + " diterima, no tracking " + sub.no_tracking);
        return answer(1, "Revisi berhasil dikirim");
    }

    // ---- notices ----
    synchronized Map<String, Object> notifikasi(User u, Form f) {
        if (number(f.get("user_id"), -1) != u.id) {
            return denied();
        }
        List<Notice> own = new ArrayList<>();
        for (Notice n : data.notices) {
            if (n.user_id == u.id) {
                own.add(n);
            }
        }
        own.sort(Comparator.comparing((Notice n) -> n.created_at == null ? "" : n.created_at)
                .thenComparingInt(n -> n.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Notice n : own) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(n.id));
            item.put("jenis_pengurusan_id", String.valueOf(n.jenis_pengurusan_id));
            item.put("keterangan", n.keterangan);
            item.put("created_at", n.created_at);
            item.put("read", String.valueOf(n.read));
            rows.add(item);
        }
        return paged(rows, f);
    }

    synchronized Map<String, Object> readNotifikasi(User u, Form f) {
        Notice n = find(data.notices, number(f.get("notif_id"), -1));
        if (n == null || n.user_id != u.id) {
            return answer(0, "Notifikasi tidak ditemukan");
        }
        n.read = 1;
        return answer(1, "Notifikasi telah dibaca");
    }

    // ---- uploaded files ----
    /** The bytes stored under an upload path such as "berkas/images-400/x.jpg", or null. */
    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---- helpers (called with the lock held) ----
    private void notice(int userId, int serviceId, String keterangan) {
        Notice n = new Notice();
        n.id = nextId(data.notices);
        n.user_id = userId;
        n.jenis_pengurusan_id = serviceId;
        n.keterangan = keterangan;
        n.created_at = now();
        data.notices.add(n);
    }

    /** Stores the part's bytes under dir with a new unique name, and returns the name. */
    private String store(String dir, String prefix, Form.Part part) {
        String ext = ".jpg";
        if (part.filename != null && part.filename.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = part.filename.substring(part.filename.lastIndexOf('.'));
        }
        String name = prefix + "_" + (++fileSeq) + "_" + hex(4) + ext;
        files.put(dir + name, part.data);
        return name;
    }

    private String newKey(User u) {
        u.key = hex(16);
        keys.put(u.key, u.id);
        return u.key;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Another user (not exceptId) holding this email or phone number, or null. */
    private User owner(String email, String hp, int exceptId) {
        for (User u : data.users) {
            if (u.id != exceptId && ((email != null && email.equalsIgnoreCase(u.email)) || (hp != null && hp.equals(u.no_hp)))) {
                return u;
            }
        }
        return null;
    }

    private Submission ownSubmission(User u, String id) {
        Submission sub = find(data.submissions, number(id, -1));
        return sub != null && sub.user_id == u.id ? sub : null;
    }

    private Revision openRevision(Document d) {
        Revision open = null;
        for (Revision r : data.revisions) {
            if (r.document_id == d.id && r.open) {
                open = r;
            }
        }
        return open;
    }

    private Service service(String id) {
        for (Service s : ref.jenis_pengurusan) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static ServiceKategori serviceKategori(Service s, String kategoriId) {
        if (s != null) {
            for (ServiceKategori k : s.kategori) {
                if (k.id.equals(kategoriId)) {
                    return k;
                }
            }
        }
        return null;
    }

    private static boolean offered(Service s, String kategoriId, String statusId) {
        ServiceKategori k = serviceKategori(s, kategoriId);
        return k != null && k.kependudukan.contains(statusId);
    }

    private static String stageName(Service s, int urutan) {
        return urutan >= 1 && urutan <= s.tahap.size() ? s.tahap.get(urutan - 1).get("stepper") : null;
    }

    private static Step step(Submission sub, int urutan) {
        for (Step st : sub.tahap) {
            if (st.urutan == urutan) {
                return st;
            }
        }
        return null;
    }

    /** When a stage started: its entry's waktu_mulai; the current stage without one started at "created". */
    private static String stepStart(Submission sub, int urutan) {
        Step st = step(sub, urutan);
        if (st != null && st.waktu_mulai != null) {
            return st.waktu_mulai;
        }
        return urutan == sub.urutan ? sub.created : null;
    }

    private static String lastOfficer(Submission sub) {
        Step last = null;
        for (Step st : sub.tahap) {
            if (st.waktu_selesai != null && (last == null || st.urutan > last.urutan)) {
                last = st;
            }
        }
        return last == null ? null : last.nama_petugas;
    }

    private static Map<String, String> byId(List<Map<String, String>> items, String id) {
        for (Map<String, String> item : items) {
            if (item.get("id").equals(id)) {
                return item;
            }
        }
        throw new IllegalStateException("reference.json names an unknown id " + id);
    }

    private static String name(List<Map<String, String>> items, String id, String key) {
        for (Map<String, String> item : items) {
            if (item.get("id").equals(id)) {
                return item.get(key);
            }
        }
        return null;
    }

    private static <T extends Row> T find(List<T> rows, int id) {
        for (T row : rows) {
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    private static int nextId(List<? extends Row> rows) {
        int max = 0;
        for (Row row : rows) {
            max = Math.max(max, row.id);
        }
        return max + 1;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
