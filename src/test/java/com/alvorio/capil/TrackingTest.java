/*
 * Tests the tracking side of the app: the paged submission and notification lists in the drawer
 * pages, a submission's stage timeline and documents, the revision flow with retaken photos, and
 * the failure path of each. Each test logs a user in by writing a session and letting
 * LoginActivity hand over to MainActivity. It then drives screens through drawer actions, row taps
 * and played camera results, idling the main looper while answers come in on other threads.
 * Results are checked on screen (texts, drawables, snackbars and toasts) and on the server through
 * direct ApiInterface calls and image downloads. The failure tests redirect the client to local
 * handlers that drop requests, or stop the server.
 */
package com.alvorio.capil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvorio.capil.activity.LoginActivity;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.activity.RevisiActivity;
import com.alvorio.capil.activity.SyaratActivity;
import com.alvorio.capil.activity.TimelineActivity;
import com.alvorio.capil.adapter.DetailOnePicture;
import com.alvorio.capil.page.PageTimeline;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.DateTimeUtils;
import com.alvorio.capil.utils.SessionManager;
import com.github.vipulasri.timelineview.TimelineView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Tracking jobs (submissions list, detail, revision, notifications) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void server() {
        // Runs before each test, but start() returns at once after the first call.
        TestServer.start();
    }

    @Test
    public void listPagesAndRefreshes() throws Exception {
        MainActivity m = login("1", "kunci-budi");
        // The first page holds 10 rows.
        RecyclerView rv = open(m, R.id.nav_timeline, R.id.timeline_recyclerView, 10);
        assertEquals("Surat Pindah", text(row(rv, 0), R.id.txt_jenis_pengurusan));
        // An offscreen canvas records draw calls, so the letter drawn by the row's icon can be
        // read back.
        Canvas tile = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        row(rv, 0).findViewById(R.id.txt_icon).draw(tile); // the letter tile is drawn
        assertEquals("S", shadowOf(tile).getDrawnTextEvent(0).text);
        // Scrolling by 2^20 px reaches the end of any list here and asks for page 2; this user has
        // 12 submissions, so page 2 adds 2.
        rv.scrollBy(0, 1 << 20);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // A second scroll to the end must add nothing: once settle() has let late answers land,
        // the count is still 12.
        rv.scrollBy(0, 1 << 20);
        settle();
        assertEquals(12, rv.getAdapter().getItemCount());
        pullThenScroll(m, rv, 12);
        // A second user whose notifications fill more than one page.
        MainActivity sari = login("2", "kunci-sari"); // 12 notices or more
        RecyclerView notices = open(sari, R.id.nav_notif, R.id.notif_recyclerView, 10);
        // The expected total is 10 plus the size of page 2 as the server reports it, so the check
        // holds whatever page 2 contains.
        pullThenScroll(sari, notices, 10 + json(api().getNotif("2", "2", "10", "kunci-sari")).length());
    }

    /** Pulls the list (page 1 again), then scrolls to its end: the next page comes once. */
    static void pullThenScroll(MainActivity m, RecyclerView rv, int all) throws Exception {
        // the pull: what SwipeRefreshLayout calls when released
        ((SwipeRefreshLayout.OnRefreshListener) TestServer.field(SwipeRefreshLayout.class, m.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        // Rows returning means page 1 has arrived again; settle() then gives any duplicate answer
        // time to land before the exact count of 10.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(10, rv.getAdapter().getItemCount());
        // One scroll to the end must bring exactly the rest, with no page added twice.
        rv.scrollBy(0, 1 << 20);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == all);
        settle();
        assertEquals(all, rv.getAdapter().getItemCount());
    }

    @Test
    public void detailShowsStagesAndDocuments() throws Exception {
        MainActivity m = login("1", "kunci-budi");
        // Row 3 is a submission whose tap opens TimelineActivity.
        row(open(m, R.id.nav_timeline, R.id.timeline_recyclerView, 10), 3).performClick();
        TimelineActivity t = Robolectric.buildActivity(TimelineActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        RecyclerView stages = t.findViewById(R.id.timeline_recyclerView), docs = t.findViewById(R.id.berkas_recyclerView);
        // Stages and documents come from separate answers, so this waits for both lists.
        TestServer.waitFor(() -> stages.getAdapter().getItemCount() == 4 && docs.getAdapter().getItemCount() == 2);
        View c = t.findViewById(android.R.id.content);
        assertEquals("No Traking CP20261211-0002|Tahap Perekaman|Sementara",
                text(c, R.id.txt_traking) + "|" + text(c, R.id.txt_steper) + "|" + text(c, R.id.txt_status));
        // Row 0 is a finished stage; it shows who handled it and its start and end times in the
        // hh:mm a, dd-MMM-yyyy form.
        View s = row(stages, 0);
        assertEquals("Tahap Verifikasi Berkas|Oleh Siti Aminah|08:00 AM, 11-Dec-2026|09:30 AM, 12-Dec-2026", text(s, R.id.txt_title)
                + "|" + text(s, R.id.txt_kategori) + "|" + text(s, R.id.txt_steper) + "|" + text(s, R.id.txt_selesai));
        // done, current, later against posisi 2
        assertEquals(R.drawable.ic_marker + " 0xff009688", mark(s));
        // The current stage gets the active marker in the same colour as finished stages, while
        // later stages are grey.
        assertEquals(R.drawable.ic_marker_active + " 0xff009688", mark(row(stages, 1)));
        assertEquals(R.drawable.ic_marker_inactive + " 0xffaaaaaa", mark(row(stages, 2)));
        stages.getAdapter().bindViewHolder(stages.getChildViewHolder(s), 1); // row 0's holder reused for the unfinished stage
        // Rebinding must clear the officer and end-time texts left over from row 0, which the
        // empty second and third parts show.
        assertEquals("Tahap Perekaman||", text(s, R.id.txt_title) + "|" + text(s, R.id.txt_kategori) + "|" + text(s, R.id.txt_selesai));
        row(docs, 1).findViewById(R.id.img_picture).performClick();
        Intent pic = shadowOf(t).getNextStartedActivity();
        assertEquals(DetailOnePicture.class.getName(), pic.getComponent().getClassName());
        // A document picture is addressed by the image base URL, then berkas/images-400/, then the
        // stored file name.
        assertEquals(ApiClient.BASE_URL_IMG + "berkas/images-400/foto2.jpg", pic.getStringExtra("url"));
        // Building the screen checks that it sets up from this intent without throwing.
        Robolectric.buildActivity(DetailOnePicture.class, pic).setup();
    }

    @Test
    public void revisionSendsRetakenDocuments() throws Exception {
        MainActivity m = login("2", "kunci-sari");
        // This user's timeline holds one submission, at row 0, and tapping it opens the revision
        // screen.
        RevisiActivity r = revisi(m, 1, 0);
        RecyclerView rv = r.findViewById(R.id.recycler_revisi);
        assertEquals("Fotokopi KTP Foto buram", text(row(rv, 0), R.id.txt_title) + " " + text(row(rv, 0), R.id.txt_deksripsi));
        assertEquals("Surat Pengantar RT/RW Stempel tidak terlihat", text(row(rv, 1), R.id.txt_title) + " " + text(row(rv, 1), R.id.txt_deksripsi));
        // With nothing retaken, the revise button reports in a snackbar how many flagged documents
        // remain, here 2.
        assertEquals("2 Berkas Belum Anda Revisi ", revise(r));
        // Widths 40 and 39 mark each retaken photo, and the download check below expects 40 - i.
        camera(r, row(rv, 0), 40);
        assertEquals("1 Berkas Belum Anda Revisi ", revise(r));
        Thread.sleep(1000); // the camera file is named by the second
        camera(r, row(rv, 1), 39);
        // With every document retaken, the button shows a confirmation dialog instead; button -1
        // is BUTTON_POSITIVE.
        revise(r);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        TestServer.waitFor(() -> "Revisi berhasil dikirim".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray subs = json(api().getPengurusan("2", "1", "10", "kunci-sari"));
        // The revised submission, id 20, comes first in the list and now has status 3.
        assertEquals("20 3", subs.getJSONObject(0).getString("id") + " " + subs.getJSONObject(0).getString("status_pengurusan"));
        JSONArray docs = json(api().getRevisi("20", "kunci-sari"));
        for (int i = 0; i < 2; i++) {
            URL u = new URL(ApiClient.BASE_URL_IMG + "berkas/images-400/" + docs.getJSONObject(i).getString("url_berkas"));
            assertEquals(40 - i, BitmapFactory.decodeStream(u.openStream()).getWidth());
            // Each re-sent document no longer points to a revision entry.
            assertTrue(docs.getJSONObject(i).isNull("revisi_id"));
        }
    }

    @Test
    public void notificationTapMarksReadAndShowsTimeline() throws Exception {
        MainActivity m = login("1", "kunci-budi");
        // User 1 has three notifications.
        View n = row(open(m, R.id.nav_notif, R.id.notif_recyclerView, 3), 0);
        assertEquals("Berkas perlu direvisi 3 2026-12-03", text(n, R.id.txt_jenis_pengurusan) + " " + text(n, R.id.txt_steper));
        n.performClick();
        // The read flag changes on the server asynchronously, so this polls the API until the
        // first notice reads 1.
        TestServer.waitFor(() -> json(api().getNotif("1", "1", "10", "kunci-budi")).getJSONObject(0).getString("read").equals("1"));
        // The same tap also switches the main frame to the timeline page.
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof PageTimeline);
    }

    // ---- faults ----

    @Test
    public void eachStatusActsOnTap() throws Exception {
        MainActivity m = login("1", "kunci-budi");
        RecyclerView rv = open(m, R.id.nav_timeline, R.id.timeline_recyclerView, 10);
        rv.scrollBy(0, 1 << 20); // down and back: the rows below are bound again into reused holders
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // Budi's newest five: submissions 5, 4, 3, 2, 1 with status 4, 3, 1, 2, 0
        int[] circle = {R.drawable.circle_belum, R.drawable.circle_on, R.drawable.circle_selesai, R.drawable.circle_on, R.drawable.circle_belum};
        // Each expected string is the row's kategori text followed by either the started screen's
        // short class name with its pengurusan_id and status extras, or the snackbar text when no
        // screen starts.
        String[] shown = {"Berkas Ini Ditolak Berkas Ini Ditolak", "Dalam Proses Pemeriksaan revisi Harap Menunggu Revisi sementra diperiksa",
                "Selesai .activity.TimelineActivity 3 1", "Tahap Perekaman .activity.TimelineActivity 2 2",
                "Berkas ini Perlu Direvisi .activity.RevisiActivity 1 null"};
        for (int i = 0; i < 5; i++) {
            View r = row(rv, i);
            // The rows are bound into holders reused after the scroll, so a circle left over from
            // another status would fail here.
            assertEquals(circle[i], shadowOf(r.findViewById(R.id.btn_status).getBackground()).getCreatedFromResId());
            r.performClick();
            Intent in = shadowOf(m).getNextStartedActivity();
            assertEquals(shown[i], text(r, R.id.txt_kategori) + " " + (in == null ? snack(m)
                    : in.getComponent().getShortClassName() + " " + in.getStringExtra("pengurusan_id") + " " + in.getStringExtra("status")));
        }
    }

    @Test
    public void revisionCountsEachFlaggedDocumentOnce() throws Exception {
        // Budi's submission 1: document 1 flagged, document 2 not; nothing is sent
        RevisiActivity r = revisi(login("1", "kunci-budi"), 10, 4);
        RecyclerView rv = r.findViewById(R.id.recycler_revisi);
        assertEquals("1 Berkas Belum Anda Revisi ", revise(r));
        // The unflagged document ignores taps, so no camera starts.
        row(rv, 1).performClick();
        assertNull(shadowOf(r).getNextStartedActivity());
        // The same flagged document is retaken twice, yet the revise button below still reaches
        // its dialog.
        camera(r, row(rv, 0), 20);
        camera(r, row(rv, 0), 20);
        row(rv, 1).performClick();
        assertNull(shadowOf(r).getNextStartedActivity());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().bindViewHolder(h, 1); // the flagged row's holder reused for the other document
        // Once rebound to the unflagged document, the row must not start the camera, and its
        // description and info texts must be cleared.
        h.itemView.performClick();
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals("|", text(h.itemView, R.id.txt_deksripsi) + "|" + text(h.itemView, R.id.txt_info));
        // Bound back to the flagged document so that the next tap tries the camera.
        rv.getAdapter().bindViewHolder(h, 0);

        File blocked = TestServer.blockPictures(); // no folder for the photo: no camera, a toast
        h.itemView.performClick();
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals("Tidak Bisa Mengambil Foto", ShadowToast.getTextOfLatestToast());
        // Removes the link so that later photos can create the folder.
        blocked.delete();

        r.findViewById(R.id.btn_revisi).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirmed while the server is down: the failure toast, in lower case here, appears and
        // the session remains.
        TestServer.offline(() -> {
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
            TestServer.waitFor(() -> "server tidak merespon".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication(), null).isLoggedIn());
    }

    @Test
    public void failedLoadsStopTheLoaderAndSpinner() throws Exception {
        MainActivity m = login("1", "kunci-budi");
        View loader = m.findViewById(R.id.loader);
        // Each pair is the request path to drop and a pengurusan_id; id 2 opens TimelineActivity
        // and id 1 opens RevisiActivity.
        String[][] screens = {{"TampilTimeLine", "2"}, {"TampilRevisi", "2"}, {"TampilRevisi", "1"}};
        for (String[] screen : screens) { // one request fails, any other gets no answer
            try (AutoCloseable down = TestServer.detour(TestServer.dropping(screen[0]))) {
                Intent i = new Intent().putExtra("pengurusan_id", screen[1]).putExtra("posisi", "2").putExtra("status", "2");
                Class<? extends Activity> type = screen[1].equals("2") ? TimelineActivity.class : RevisiActivity.class;
                // The activity is its own refresh listener, so the pull is played by calling
                // onRefresh directly.
                SwipeRefreshLayout.OnRefreshListener a = (SwipeRefreshLayout.OnRefreshListener) Robolectric.buildActivity(type, i).setup().get();
                // The dropped request must hide the main screen's loader well before the client's
                // own timeout.
                soon(() -> loader.getVisibility() == View.GONE);
                SwipeRefreshLayout swipe = ((Activity) a).findViewById(R.id.swipe_refresh_layout);
                // Turns the spinner on by hand so that its clearing proves the failed refresh
                // resets it.
                swipe.setRefreshing(true);
                a.onRefresh();
                soon(() -> !swipe.isRefreshing());
            }
        }
        // Drawer pages with the request to drop; the menu ids are stored as strings to fit the
        // same array shape.
        String[][] pages = {{"ListPengurusan", "" + R.id.nav_timeline}, {"TampilNotifikasi", "" + R.id.nav_notif}};
        for (String[] page : pages) {
            try (AutoCloseable down = TestServer.detour(TestServer.dropping(page[0]))) {
                ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(Integer.parseInt(page[1]), 0);
                // Plain waitFor here: these pages only need to hide the loader, with no 5 s bound.
                TestServer.waitFor(() -> loader.getVisibility() == View.GONE);
            }
        }
    }

    @Test
    public void pullToRefreshCountsOnlyTheNewRowsPhotos() throws Exception {
        SyaratActivity s = SubmissionTest.syarat();
        SubmissionTest.shoot(s, 0, Activity.RESULT_OK);
        SubmissionTest.shoot(s, 1, Activity.RESULT_OK);
        // The refresh reloads the rows, and the photos taken before it must no longer count, so
        // the review is refused.
        s.onRefresh();
        // Waits until row 1 is laid out again after the reload.
        SubmissionTest.row(s, R.id.recycler_syarat, 1);
        s.findViewById(R.id.btn_tinjau).performClick();
        TestServer.waitFor(() -> TestServer.shows(s.getWindow().getDecorView(), s.getString(R.string.jangan_kosong)));
        assertNull(shadowOf(s).getNextStartedActivity());

        RevisiActivity r = revisi(login("1", "kunci-budi"), 10, 4); // document 1 of 2 flagged
        RecyclerView rv = r.findViewById(R.id.recycler_revisi);
        // Refreshes before any retake; one retake of the flagged document afterwards must still be
        // enough to reach the dialog.
        r.onRefresh();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        camera(r, row(rv, 0), 20);
        r.findViewById(R.id.btn_revisi).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dateTimeFormats() {
        String in = "yyyy-MM-dd HH:mm", out = "hh:mm a, dd-MMM-yyyy";
        // The seconds go past the pattern's end and are ignored, and 00:05 becomes 12:05 AM on the
        // 12-hour clock.
        assertEquals("12:05 AM, 02-Jan-2027", DateTimeUtils.parseDateTime("2027-01-02 00:05:59", in, out));
        // Both null and the literal text null give an empty string.
        assertEquals("", DateTimeUtils.parseDateTime(null, in, out));
        assertEquals("", DateTimeUtils.parseDateTime("null", in, out));
    }

    // ---- helpers ----

    /** Waits for c, which must hold long before an unanswered request fails on its own (after 10 s). */
    static void soon(Callable<Boolean> c) throws Exception {
        long start = System.currentTimeMillis();
        TestServer.waitFor(c);
        // Timed from the start of the wait, so the condition must hold within 5 s.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    /** The launcher with a stored session hands over to MainActivity. */
    static MainActivity login(String id, String key) {
        new SessionManager(RuntimeEnvironment.getApplication(), null).createLoginSession(id, "Nama", "a@b.id", "08", "3201", "", key);
        // setup() lets LoginActivity find the session and start MainActivity, which is then built
        // from that intent.
        Activity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** Picks a drawer entry and waits until its list holds n rows. */
    static RecyclerView open(MainActivity m, int nav, int list, int n) throws Exception {
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(nav, 0);
        // Lets the drawer's fragment change run and its first request go out before polling
        // starts.
        idle(10);
        RecyclerView rv = m.findViewById(list);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /** Taps the submission at row i of the timeline (n rows) and opens the revision screen it starts. */
    static RevisiActivity revisi(MainActivity m, int n, int i) throws Exception {
        // Photos taken on the revision screen need the media provider registered, as on the
        // requirements screen.
        Robolectric.setupContentProvider(SubmissionTest.Media.class, "media");
        row(open(m, R.id.nav_timeline, R.id.timeline_recyclerView, n), i).performClick();
        RevisiActivity r = Robolectric.buildActivity(RevisiActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        RecyclerView rv = r.findViewById(R.id.recycler_revisi);
        // Returns only after both documents of the submission are listed.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        return r;
    }

    static View row(RecyclerView rv, int i) {
        // Scrolling makes the row lay out so that a holder exists; without it, the lookup below
        // returns null.
        rv.scrollToPosition(i);
        idle(100);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Gives answers that must not come the time to arrive. */
    static void settle() throws Exception {
        // About 300 ms of real time interleaved with looper time, so late network answers are
        // delivered and drawn.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    static String snack(Activity a) {
        // A second of looper time lets the snackbar show before its text is read from the content
        // view.
        idle(1000);
        return text(a.findViewById(android.R.id.content), R.id.snackbar_text);
    }

    static String revise(Activity a) {
        a.findViewById(R.id.btn_revisi).performClick();
        return snack(a);
    }

    /** Taps a row and plays the camera: a small JPEG w px wide at the asked place. */
    static void camera(Activity a, View row, int w) throws Exception {
        row.performClick();
        Intent shot = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The JPEG goes to the path the app put in EXTRA_OUTPUT, w px wide and 30 px high.
        try (FileOutputStream o = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(w, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // RESULT_OK with no data, as from a camera that wrote to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        idle(100);
    }

    static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    static JSONArray json(Call<ResponseBody> call) throws Exception {
        // Like msg() in SubmissionTest, this reads the msg field, here parsed again as a JSON
        // array.
        return new JSONArray(new JSONObject(call.execute().body().string()).getString("msg"));
    }

    /** The row's marker: the drawable it came from and its colour (filter or tint; not painted under Robolectric). */
    static String mark(View row) throws Exception {
        // The marker drawable is a private field of TimelineView, so it is read by reflection.
        Drawable d = (Drawable) TestServer.field(TimelineView.class, row.findViewById(R.id.time_marker), "mMarker");
        // When no colour filter is set, the colour is taken from BitmapDrawable's blend-mode
        // filter field instead.
        ColorFilter f = d.getColorFilter() != null ? d.getColorFilter() : (ColorFilter) TestServer.field(BitmapDrawable.class, d, "mBlendModeFilter");
        int color = f instanceof PorterDuffColorFilter ? ((PorterDuffColorFilter) f).getColor() : ((BlendModeColorFilter) f).getColor();
        // For example, the resource id of ic_marker followed by 0xff009688.
        return shadowOf(d).getCreatedFromResId() + " 0x" + Integer.toHexString(color);
    }

}
