/*
 * Drives the submission flow under Robolectric: a stored session opens the main screen, a home
 * tile opens the service form, its spinners fill from the server, and the requirements list takes
 * one photo per row from a played camera result. Screens are chained with next(), which builds
 * each activity from the intent the previous screen started. TestServer.waitFor pumps the main
 * looper while network answers arrive on other threads. Sent submissions are read back through the
 * app's own ApiInterface and image URLs, and the tests compare JPEG headers and pixel sizes. The
 * fault tests replace the server with failing handlers, stop it, or block the picture folder.
 */
package com.alvorio.capil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvorio.capil.activity.*;
import com.alvorio.capil.adapter.DetailOnePicture;
import com.alvorio.capil.adapter.DetailPicture;
import com.alvorio.capil.model.Syarat;
import com.alvorio.capil.page.PageSettings;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.ResizeImage;
import com.alvorio.capil.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;

/** Jobs 4 to 8: home tiles, category and status, requirements with photos, review and send, pictures. */
@RunWith(RobolectricTestRunner.class)
public class SubmissionTest {
    /**
     * KEY is the session key for direct API calls, and NIK opens the services;
     * homeTilesOpenTheirServiceOrSettingsWithoutNik swaps in "not" to show the refusal.
     */
    static final String KEY = "kunci-andi", NIK = "3201010101010003";
    /**
     * Requirement titles in server order, so index r matches recycler row r and uploaded document
     * d.
     */
    static final String[] DOCS = {"Fotokopi Kartu Keluarga", "Surat Pengantar RT/RW"};

    @BeforeClass
    public static void server() {
        // This runs once per class, and start() returns at once if another test class has already
        // started the server.
        TestServer.start();
    }

    /**
     * Writes the session that the screens read at creation; the key is the last argument, and the
     * direct API calls in these tests use the same key.
     */
    static void login(String nik) {
        new SessionManager(RuntimeEnvironment.getApplication(), null)
                .createLoginSession("3", "Andi Wijaya", "andi@contoh.id", "081311112222", nik, "", KEY);
    }

    /** Andi from the launcher to the main screen. */
    static MainActivity main(String nik) {
        login(nik);
        // create() is enough here, because LoginActivity must already have started a screen, and
        // next() asserts that it is MainActivity.
        return next(Robolectric.buildActivity(LoginActivity.class).create().get(), MainActivity.class);
    }

    /** Builds the screen that `from` started, from its own intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once; if no screen was started, the next line fails.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Home tile "Kartu Keluarga" → category Perubahan, status Penduduk Tetap → the requirements. */
    static SyaratActivity syarat() throws Exception {
        // Registers Media under the media authority for this test, before the camera flow asks
        // MediaStore to scan the photo.
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity m = main(NIK);
        m.findViewById(R.id.homeKk).performClick();
        PengurusanActivity p = next(m, PengurusanActivity.class);
        assertEquals("Kartu Keluarga", ((TextView) p.findViewById(R.id.txt_jenis_pengurusan)).getText());
        Spinner kat = p.findViewById(R.id.sp_kategori), st = p.findViewById(R.id.sp_kependudukan);
        // The server fills the status spinner, so this waits for both statuses before reading the
        // categories.
        TestServer.waitFor(() -> labels(st).equals("Penduduk Tetap,Pendatang"));
        assertEquals("Baru,Perubahan,Hilang/Rusak", labels(kat));
        // Picks the second category, Perubahan, which reloads the statuses until only one is left.
        kat.setSelection(1);
        TestServer.waitFor(() -> labels(st).equals("Penduduk Tetap"));
        p.findViewById(R.id.btn_lanjut).performClick();
        // peek leaves the intent in place for next() below, which consumes it.
        Intent i = shadowOf(p).peekNextStartedActivity();
        // Expected ids: service 7 for the first tile, category 2 for the second entry, and status
        // 1.
        assertEquals("7 2 1", i.getStringExtra("jenis_pengurusan_id") + " " + i.getStringExtra("kategori_id")
                + " " + i.getStringExtra("status_kependudukan_id"));
        SyaratActivity s = next(p, SyaratActivity.class);
        // mAdapter is read directly; two rows means the requirements list has arrived.
        TestServer.waitFor(() -> s.mAdapter.getItemCount() == 2);
        return s;
    }

    /** Robolectric has no MediaStore: Android (target SDK 28) asks it to scan the camera's file: Uri. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle(); // the scanned file keeps its file: Uri
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
    }

    /**
     * Joins the dropdown labels with commas in adapter order, for example
     * Baru,Perubahan,Hilang/Rusak. Each label comes from a freshly built dropdown view, so the
     * result shows the adapter's contents and not the current selection.
     */
    static String labels(Spinner sp) {
        String all = "";
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            all += (i > 0 ? "," : "") + ((TextView) sp.getAdapter().getDropDownView(i, null, sp).findViewById(R.id.txtLabel)).getText();
        }
        return all;
    }

    /**
     * A holder exists only for rows that have been laid out, so this polls until layout makes one;
     * waitFor throws after 15 s.
     */
    static View row(Activity a, int list, int pos) throws Exception {
        RecyclerView rv = a.findViewById(list);
        TestServer.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static int status(SyaratActivity s, int pos) throws Exception {
        // The condition is already true, so waitFor only idles the main looper once, which flushes
        // posted updates before the icon is read.
        TestServer.waitFor(() -> true);
        // The drawable resource the status button's background was inflated from, for example
        // ic_ok after a successful shot.
        return shadowOf(row(s, R.id.recycler_syarat, pos).findViewById(R.id.btn_status).getBackground()).getCreatedFromResId();
    }

    /** Taps a requirement and plays the camera: a JPEG in EXTRA_OUTPUT when it answers RESULT_OK. */
    static void shoot(SyaratActivity s, int pos, int result) throws Exception {
        Thread.sleep(1000); // AdapterSyarat names photos by the second
        // The click should start the camera, and the next line consumes that intent.
        row(s, R.id.recycler_syarat, pos).performClick();
        Intent cam = shadowOf(s).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        if (result == Activity.RESULT_OK) {
            // The width tells the rows apart later: 40 px for row 0 and 60 px for row 1. The file
            // goes to the path the app gave the camera, and a cancelled shot writes nothing.
            jpeg(new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40 + 20 * pos, 30);
        }
        // Delivers the result with no data intent, as a camera does after writing to EXTRA_OUTPUT.
        shadowOf(s).receiveResult(cam, result, null);
    }

    static File jpeg(File f, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank bitmap at quality 90; only its size and format are checked later.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static boolean jpeg(byte[] b) {
        // Checks only the JPEG start-of-image marker, FF D8, in the first two bytes.
        return b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
    }

    static String size(byte[] b) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding bounds only reads the size from the header without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(b, 0, b.length, o);
        return o.outWidth + "x" + o.outHeight;
    }

    static String msg(Call<okhttp3.ResponseBody> call) throws Exception {
        // Runs the call synchronously and returns the msg field as a string, which callers parse
        // again as JSON.
        return new JSONObject(call.execute().body().string()).getString("msg");
    }


    @Test
    public void homeTilesOpenTheirServiceOrSettingsWithoutNik() {
        MainActivity m = main(NIK);
        int[] tiles = {R.id.homeKk, R.id.homektp, R.id.homeKelahiran, R.id.homeKematian, R.id.homeSuratPindah, R.id.homeKia};
        String[] names = {"Kartu Keluarga", "KTP", "Akte Kelahiran", "Akte Kematian", "Surat Pindah", "Kartu Identitas Anak"};
        // The tiles map to service ids 7 to 12 in order. Each click's intent is consumed, so every
        // pass reads only its own intent.
        for (int t = 0; t < 6; t++) {
            m.findViewById(tiles[t]).performClick();
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(PengurusanActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(7 + t + " " + names[t], i.getStringExtra("jenis_pengurusan_id") + " " + i.getStringExtra("jenis_pengurusan"));
        }
        // Rewrites the stored session under the screen that is already open, so the next tap sees
        // the new NIK.
        login("not");
        m.findViewById(R.id.homeKia).performClick();
        // Runs the posted work so that the toast and the fragment change are done before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals("Mohon Lengkapi dulu Data Diri Anda", ShadowToast.getTextOfLatestToast());
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PageSettings);
    }

    @Test
    public void tileToStoredSubmission() throws Exception {
        SyaratActivity s = syarat();
        for (int r = 0; r < 2; r++) {
            assertEquals(DOCS[r], ((TextView) row(s, R.id.recycler_syarat, r).findViewById(R.id.txt_title)).getText());
            shoot(s, r, Activity.RESULT_OK);
            assertEquals(R.drawable.ic_ok, status(s, r));
        }
        s.findViewById(R.id.btn_tinjau).performClick();
        TinjauActivity t = next(s, TinjauActivity.class);
        t.findViewById(R.id.btn_kirim).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending is asynchronous, so this waits until the review screen finishes after the
        // upload.
        TestServer.waitFor(t::isFinishing);
        assertEquals("Berkas berhasil dikirim", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Page 1 of user 3's submissions, 10 rows per page; this run's state must hold only the
        // one just sent.
        JSONArray rows = new JSONArray(msg(api.getPengurusan("3", "1", "10", KEY)));
        assertEquals(1, rows.length());
        JSONObject p = rows.getJSONObject(0);
        assertEquals("Kartu Keluarga Perubahan Penduduk Tetap 2", p.getString("jenis_pengurusan") + " " + p.getString("kategori")
                + " " + p.getString("status_kependudukan") + " " + p.getString("status_pengurusan"));
        JSONArray docs = new JSONArray(msg(api.getRevisi(p.getString("id"), KEY)));
        assertEquals(2, docs.length());
        for (int d = 0; d < 2; d++) {
            assertEquals(DOCS[d], docs.getJSONObject(d).getString("nama_berkas"));
            // Downloads the stored photo from the images-400 folder under the image base URL.
            byte[] b = new URL(ApiClient.BASE_URL_IMG + "berkas/images-400/" + docs.getJSONObject(d).getString("url_berkas"))
                    .openStream().readAllBytes();
            assertTrue(jpeg(b)); // the photo of that row: 40 px wide for the first, 60 for the second
            assertEquals(40 + 20 * d + "x30", size(b));
        }
    }

    @Test
    public void picturesOpenOnTheirPicture() throws Exception {
        ArrayList<Syarat> list = new ArrayList<>();
        for (int r = 0; r < 2; r++) {
            Syarat s = new Syarat();
            s.setSyarat(DOCS[r]);
            // Real files in the app's files folder, so the review list has images to load.
            s.setUriGambar(jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), r + ".jpg"), 64, 48).getPath());
            list.add(s);
        }
        // The review screen is given its list directly in the data extra, without passing through
        // the requirements screen.
        TinjauActivity t = Robolectric.buildActivity(TinjauActivity.class, new Intent().putExtra("data", list)).setup().get();
        RecyclerView rv = t.findViewById(R.id.recycler_tinjau);
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row(t, R.id.recycler_tinjau, 0)), 0); // bound again, as on scrolling back
        // Tapping row 1's image must open the pager on page 1 and not on page 0.
        row(t, R.id.recycler_tinjau, 1).findViewById(R.id.img_berkas).performClick();
        DetailPicture d = next(t, DetailPicture.class);
        ViewPager pager = d.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        d.findViewById(R.id.btnClose).performClick();
        assertTrue(d.isFinishing());

        // Given position 3 with a single URL, the screen still shows one page, at index 0.
        DetailOnePicture o = Robolectric.buildActivity(DetailOnePicture.class, new Intent().putExtra("position", "3")
                .putExtra("url", ApiClient.BASE_URL_IMG + "berkas/images-400/x.jpg")).setup().get();
        pager = o.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        o.findViewById(R.id.btnClose).performClick();
        assertTrue(o.isFinishing());
    }

    @Test
    public void requirementFaults() throws Exception {
        SyaratActivity s = syarat();
        shoot(s, 0, Activity.RESULT_OK);
        shoot(s, 0, Activity.RESULT_OK); // a retake of the same row
        // Row 1 ends up cancelled, so the review below must be refused with the jangan_kosong
        // message and no screen started.
        shoot(s, 1, Activity.RESULT_CANCELED);
        assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_cancel, status(s, 1));
        s.findViewById(R.id.btn_tinjau).performClick();
        TestServer.waitFor(() -> TestServer.shows(s.getWindow().getDecorView(), s.getString(R.string.jangan_kosong)));
        assertNull(shadowOf(s).getNextStartedActivity());

        File blocked = TestServer.blockPictures(); // no folder for the photo: no camera, a toast
        row(s, R.id.recycler_syarat, 1).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals("gagal Mengambil Gambar", ShadowToast.getTextOfLatestToast());
        // Removes the link so that later shots in the run can create the folder again.
        blocked.delete();

        // the server fails while the list is pulled again
        try (AutoCloseable fail = TestServer.detour(x -> {
            // A length of -1 sends headers with no body, so every request in this block gets a
            // bare 500.
            x.sendResponseHeaders(500, -1);
            x.close();
        })) {
            s.onRefresh();
            TestServer.waitFor(() -> "Server tidak merespon".equals(ShadowToast.getTextOfLatestToast()));
            // A failed reload leaves the list empty instead of keeping the old rows.
            assertEquals(0, s.mAdapter.getItemCount());
        }
        // no answer at all: the loader the screen showed goes away
        try (AutoCloseable down = TestServer.detour(TestServer.dropping("TampilSyarat"))) {
            // A second requirements screen built from the same intent, so it loads its list again.
            Robolectric.buildActivity(SyaratActivity.class, s.getIntent()).setup();
            // The loader belongs to the main screen, reached through MainActivity.getInstance(),
            // and must be hidden again once the dropped request fails.
            TestServer.waitFor(() -> MainActivity.getInstance().findViewById(R.id.loader).getVisibility() == View.GONE);
        }
    }

    @Test
    public void sendingWithNoServerKeepsTheSession() throws Exception {
        SyaratActivity s = syarat();
        shoot(s, 0, Activity.RESULT_OK);
        shoot(s, 1, Activity.RESULT_OK);
        s.findViewById(R.id.btn_tinjau).performClick();
        TinjauActivity t = next(s, TinjauActivity.class);
        t.findViewById(R.id.btn_kirim).performClick();
        // The confirm press happens while the server is down; offline() restarts it on the same
        // port even if the wait times out.
        TestServer.offline(() -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestServer.waitFor(() -> "Server tidak merespon".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // A failed send must leave the stored session in place.
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication(), null).isLoggedIn());
    }

    @Test
    public void resizeWritesSmallerJpeg() throws Exception {
        File in = jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.jpg"), 2400, 1800);
        // A 2400x1800 input comes back as 1024x768, which keeps the 4:3 ratio.
        File out = new ResizeImage(RuntimeEnvironment.getApplication()).saveBitmapToFile(in, 70);
        byte[] b = java.nio.file.Files.readAllBytes(out.toPath());
        assertEquals("1024x768", size(b));
        // The output must still be a JPEG and be smaller in bytes than the input file.
        assertTrue(jpeg(b) && b.length < in.length());
    }
}
