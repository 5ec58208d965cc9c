/*
 * Drives the app's screens under Robolectric against the server that TestServer.start brings up
 * before each test. Results are checked through the SessionManager preferences, the intents of
 * started activities and the server's own user list. Tests type into views by id, click, and idle
 * the main looper so posted work runs; where an outcome waits on a network reply, a condition is
 * handed to TestServer.waitFor. next takes the next activity the application was asked to start,
 * so each expected screen change must be read in the order it happened.
 */
package com.alvorio.capil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alvorio.capil.Notification.MyFirebaseMessagingService;
import com.alvorio.capil.activity.*;
import com.alvorio.capil.page.*;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.FormValidator;
import com.alvorio.capil.utils.SessionManager;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;

import okhttp3.ResponseBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Call;

/** Jobs 1, 2, 3, 13, 14, 15: log in, register, main screen, settings, log out, push id. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Phone numbers of two accounts the server already holds. BUDI also serves as a number that is
     * taken when registering.
     */
    private static final String BUDI = "081234567890", ANDI = "081311112222";

    /**
     * Runs before every test, so each test talks to a started server.
     */
    @Before
    public void server() {
        TestServer.start();
    }

    @Test
    public void logIn() throws Exception {
        // The push id is stored where the app keeps it before login, so the server's record for
        // ANDI can be checked for it afterwards.
        prefs("ah_firebase").edit().putString("regId", "push-login").commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_hp, ANDI);
        type(login, R.id.txt_pass, "salah99");
        click(login, R.id.btn_login);
        // A wrong password must show the server's refusal text somewhere in the window and must
        // leave no session behind.
        TestServer.waitFor(() -> TestServer.shows(login.getWindow().getDecorView(), "Nomor HP atau password salah"));
        assertFalse(session().isLoggedIn());

        type(login, R.id.txt_pass, "rahasia3");
        click(login, R.id.btn_login);
        next(MainActivity.class);
        Map<String, String> user = session().getUserDetails();
        // Login copies the reply into the session: the NIK, the phone, and a token the server
        // accepts as user 3's.
        assertEquals("3201010101010003", user.get("nik"));
        assertEquals(ANDI, user.get("hp"));
        assertKeyOf("3", user.get("token"));
        assertEquals("push-login", gcm(ANDI));
    }

    @Test
    public void register() throws Exception {
        // Builds a fresh 12-digit number from the clock: "08" followed by the milliseconds modulo
        // 10^10, zero-padded to ten digits. For example, 1234567 gives 080001234567, so each run
        // registers a new account within the 10–13 digit rule.
        String hp = String.format("08%010d", System.currentTimeMillis() % 10000000000L);
        prefs("ah_firebase").edit().putString("regId", "push-" + hp).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_register);
        Activity reg = Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class)).setup().get();
        type(reg, R.id.txt_nama, "Rina");
        type(reg, R.id.txt_email, "r" + hp + "@contoh.id");
        type(reg, R.id.txt_hp, hp);
        // Five characters fail the six-character rule locally, so the error appears on lay_pass
        // without a server call.
        type(reg, R.id.txt_pass, "12345");
        click(reg, R.id.btn_register);
        assertEquals(reg.getString(R.string.password_error_message),
                ((TextInputLayout) reg.findViewById(R.id.lay_pass)).getError().toString());

        type(reg, R.id.txt_pass, "rahasia9");
        // BUDI's number is already registered, so the server must refuse this attempt.
        type(reg, R.id.txt_hp, BUDI);
        click(reg, R.id.btn_register);
        TestServer.waitFor(() -> TestServer.shows(reg.getWindow().getDecorView(), "Email atau nomor HP telah digunakan"));
        assertFalse(session().isLoggedIn());

        // succeeds only if the refused tries above created nothing with this phone and email
        type(reg, R.id.txt_hp, hp);
        click(reg, R.id.btn_register);
        next(MainActivity.class);
        Map<String, String> user = session().getUserDetails();
        assertEquals("not", user.get("nik"));
        assertEquals(hp, user.get("hp"));
        // A new account gets NIK "not", and its token must be accepted for the id the server
        // returned.
        assertKeyOf(user.get("id"), user.get("token"));
        assertEquals("push-" + hp, gcm(hp));
    }

    @Test
    public void mainScreen() throws Exception {
        // With no session stored, MainActivity must hand over to LoginActivity.
        Robolectric.buildActivity(MainActivity.class).setup();
        next(LoginActivity.class);

        MainActivity main = startLoggedIn("1", "kunci-budi", BUDI, "3201010101010001");
        // The activity built from the intent that LoginActivity sent must also be the one
        // MainActivity.getInstance reports.
        assertSame(main, MainActivity.getInstance());
        assertTrue(frame(main) instanceof PageHome);
        View loader = main.findViewById(R.id.loader);
        assertFalse(loader.isShown());
        main.showLoader();
        assertTrue(loader.isShown());
        main.hideLoader();
        assertFalse(loader.isShown());

        int[] items = {R.id.nav_timeline, R.id.nav_notif, R.id.nav_settings, R.id.nav_home};
        Class<?>[] pages = {PageTimeline.class, PageNotif.class, PageSettings.class, PageHome.class};
        android.support.v4.app.Fragment[] shown = new android.support.v4.app.Fragment[items.length];
        for (int i = 0; i < items.length; i++) { // each page is left before its answers are let in
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            // Running the pending transactions makes the replace visible to findFragmentById at
            // once. Each page is kept in shown so its list can still be checked after it has been
            // left.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(pages[i], (shown[i] = frame(main)).getClass());
        }
        // Pages already replaced must still fill their lists when their replies arrive, and the
        // loader must end hidden.
        TestServer.waitFor(() -> ((PageTimeline) shown[0]).mRecyclerView.getAdapter().getItemCount() > 0
                && ((PageNotif) shown[1]).mRecyclerView.getAdapter().getItemCount() > 0);
        assertFalse(loader.isShown());
    }

    @Test
    public void settings() throws Exception {
        // NIK "not" makes homeKk open the settings page. Once a real NIK is saved below, the same
        // click opens PengurusanActivity instead.
        MainActivity main = startLoggedIn("2", "kunci-sari", "081298765432", "not");
        click(main, R.id.homeKk);
        assertTrue(frame(main) instanceof PageSettings);
        // Same clock trick as in register: "089" plus nine zero-padded digits, twelve in all.
        String hp = String.format("089%09d", System.currentTimeMillis() % 1000000000L);
        type(main, R.id.txt_nama, "Sari Lestari");
        type(main, R.id.txt_nik, "3201010101010002");
        type(main, R.id.txt_email, "s" + hp + "@contoh.id");
        type(main, R.id.txt_hp, hp);
        click(main, R.id.btn_simpan);
        // Saving counts as done once the new NIK reaches the session. The other three fields are
        // then compared as one joined string.
        TestServer.waitFor(() -> "3201010101010002".equals(session().getUserDetails().get("nik")));
        Map<String, String> user = session().getUserDetails();
        assertEquals("Sari Lestari|s" + hp + "@contoh.id|" + hp, user.get("nama") + "|" + user.get("email") + "|" + user.get("hp"));
        // The change must reach the server as well: logging in with the new number returns the new
        // NIK.
        assertEquals("3201010101010002", json(api().login(hp, "rahasia2", null)).getString("nik"));
        nav(main, R.id.nav_home);
        click(main, R.id.homeKk);
        next(PengurusanActivity.class);

        nav(main, R.id.nav_settings);
        click(main, R.id.img_profil);
        // An 8×8 JPEG in the cache serves as the picked image. Its file uri goes back as the
        // result of the activity that the profile picture click started.
        File jpeg = new File(main.getCacheDir(), "galeri.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The upload counts as finished once the session holds a photo file name.
        TestServer.waitFor(() -> !session().getUserDetails().get("foto").isEmpty());
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(ApiClient.BASE_URL_IMG + "profil/images-100/" + session().getUserDetails().get("foto")).build()).execute();
        // The server's images-100 copy must equal the sent file byte for byte.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), served.body().bytes());
    }

    @Test
    public void logOutFromDrawerAndOnEndedSession() throws Exception {
        MainActivity main = startLoggedIn("1", "kunci-budi", BUDI, "3201010101010001");
        nav(main, R.id.nav_logout);
        next(LoginActivity.class);
        assertFalse(session().isLoggedIn());
        // Logout must also finish the activity that asked for it.
        assertTrue(main.isFinishing());

        // The server does not accept this key, so opening the timeline must end the session and
        // return to login.
        main = startLoggedIn("1", "kunci-kedaluwarsa", BUDI, "3201010101010001");
        nav(main, R.id.nav_timeline);
        next(LoginActivity.class);
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void pushId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        };
        // One receiver collects both actions in arrival order. got[0] and got[1] come from the two
        // new tokens, and got[2] from the message.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("pushNotification"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // With no session, the new token is only stored and broadcast.
        service.onNewToken("push-a");
        idle();
        assertEquals("push-a", prefs("ah_firebase").getString("regId", null));
        assertEquals("registrationComplete", got.get(0).getAction());

        session().createLoginSession("1", "Budi Santoso", "budi@contoh.id", BUDI, "3201010101010001", "", "kunci-budi");
        String id = "push-" + System.nanoTime();
        // With a session, the new id must also reach the server for BUDI. The nanoTime suffix
        // keeps it different from earlier runs.
        service.onNewToken(id);
        TestServer.waitFor(() -> id.equals(gcm(BUDI)));

        Bundle data = new Bundle();
        data.putString("title", "Capil");
        data.putString("message", "Berkas perlu direvisi");
        // A data message must be broadcast with its text and posted as exactly one notification.
        service.onMessageReceived(new RemoteMessage(data));
        idle();
        assertEquals("Berkas perlu direvisi", got.get(2).getStringExtra("message"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Opening RegisterActivity must clear the posted notification.
        Robolectric.buildActivity(RegisterActivity.class).setup();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void formRulesAtTheirEdgesAndAsTyped() {
        // Trimmed, "ab" has two letters, under the minimum of three.
        assertFalse(FormValidator.isNamaValid("  ab "));
        assertTrue(FormValidator.isNamaValid("Abi"));
        assertTrue(FormValidator.isValidEmail("a.b@contoh.id"));
        for (String bad : new String[] {"", "a@contoh", "a.contoh.id", "a b@contoh.id", "a@@contoh.id"}) {
            assertFalse(bad, FormValidator.isValidEmail(bad));
        }
        assertTrue(FormValidator.isNumbervalid("0812345678"));
        assertTrue(FormValidator.isNumbervalid("0812345678901"));
        // Nine and fourteen digits fall outside 10–13, and a plus sign or a dash is not a digit.
        for (String bad : new String[] {"081234567", "08123456789012", "+62812345678", "0812-345678"}) {
            assertFalse(bad, FormValidator.isNumbervalid(bad));
        }
        assertFalse(FormValidator.isValidPassword("12345"));
        assertTrue(FormValidator.isValidPassword("123456"));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout lay = login.findViewById(R.id.lay_hp);
        // setText fires the watcher, so the error appears and clears as the text is typed, with no
        // click.
        type(login, R.id.txt_hp, "0812");
        assertEquals(login.getString(R.string.hp_error_message), lay.getError().toString());
        type(login, R.id.txt_hp, BUDI);
        assertNull(lay.getError());
    }

    // ---- helpers ----
    private static MainActivity startLoggedIn(String id, String key, String hp, String nik) throws Exception {
        session().createLoginSession(id, "Pengguna", "p@contoh.id", hp, nik, "", key);
        // With a session stored, LoginActivity must finish at once after starting MainActivity.
        // That intent is then used to build MainActivity.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
    }

    private static Intent next(Class<?> screen) throws Exception {
        Intent[] i = new Intent[1];
        // The array lets the lambda hand back the intent it took. getNextStartedActivity takes
        // intents off the queue, so each started screen is read only once.
        TestServer.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static SessionManager session() {
        // The null activity means a logout from here finishes nothing. Each call reads the
        // application's preferences afresh.
        return new SessionManager(RuntimeEnvironment.getApplication(), null);
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static android.support.v4.app.Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }


    private static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    private static JSONObject json(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    /** The stand-in accepts the key as that user's: it lists the user's own notices with it. */
    private static void assertKeyOf(String userId, String key) throws Exception {
        assertEquals(1, json(api().getNotif(userId, "1", "10", key)).getInt("success"));
    }

    /** The push id the stand-in holds for the user with this phone number. */
    private static String gcm(String hp) throws Exception {
        // Walks the server's fields by reflection (backend, then state, data and users) to reach
        // its user list. It returns token_gcm of the user whose no_hp matches, or null when none
        // does.
        Object o = TestServer.field(TestServer.class, null, "backend");
        for (String name : new String[] {"state", "data", "users"}) {
            o = TestServer.field(o.getClass(), o, name);
        }
        for (Object u : (List<?>) o) {
            if (hp.equals(TestServer.field(u.getClass(), u, "no_hp"))) {
                return (String) TestServer.field(u.getClass(), u, "token_gcm");
            }
        }
        return null;
    }
}
