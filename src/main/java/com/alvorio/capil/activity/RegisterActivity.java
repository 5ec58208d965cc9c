/*
 * Runs the sign-up screen: it checks the four fields in a fixed order, then posts them with the
 * stored Firebase registration id through Retrofit and, on success, saves a session and opens
 * MainActivity. A ProgressDialog is shown by register and hidden by both Retrofit callbacks, so it
 * stays up while a request is pending. While the screen is resumed, a local broadcast receiver
 * listens for registration and push events, and only the registration event subscribes the device
 * to the global topic. Touches on any non-text view hide the keyboard, and the back key needs two
 * presses within two seconds to leave.
 */
package com.alvorio.capil.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvorio.capil.Notification.NotificationUtils;
import com.alvorio.capil.R;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.FormValidator;
import com.alvorio.capil.utils.MyTextWatcher;
import com.alvorio.capil.utils.SessionManager;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {


    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
     * broadcasts while this screen is in front.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private TextInputEditText inputNama, inputEmail, inputPassword,inputHp;
    private TextInputLayout layNama, layEmail, layPass, layHp;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Holds the last value read by displayFirebaseRegId, which is null when no id has been stored.
     */
    private String token;
    private View viewHolder; // this variable will be used for Snackbar
    private ImageView imgregister;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; while it is true,
     * the next back press leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        viewHolder = findViewById(android.R.id.content);
        RelativeLayout animated_layout = findViewById(R.id.body);

        // The body layout's background must be an AnimationDrawable, or this cast throws and
        // onCreate stops.
        AnimationDrawable animationDrawable = (AnimationDrawable) animated_layout.getBackground();

        // Each frame fades in over 4000 ms and out over 2000 ms as the background cycles.
        animationDrawable.setEnterFadeDuration(4000);

        animationDrawable.setExitFadeDuration(2000);

        animationDrawable.start();

        // One dialog is built here and reused for every request; since it cannot be cancelled, the
        // user cannot dismiss it while register waits.
        pDialog = new ProgressDialog(RegisterActivity.this);
        pDialog.setCancelable(false);

        imgregister = findViewById(R.id.img_register);
        inputNama = findViewById(R.id.txt_nama);
        inputEmail = findViewById(R.id.txt_email);
        inputPassword = findViewById(R.id.txt_pass);
        inputHp = findViewById(R.id.txt_hp);
        layNama = findViewById(R.id.lay_nama);
        layEmail = findViewById(R.id.lay_email);
        layPass = findViewById(R.id.lay_pass);
        layHp = findViewById(R.id.lay_hp);

        // Each watcher gets the activity, its field and that field's layout; attemptRegister sets
        // its errors on these same layouts.
        inputNama.addTextChangedListener(new MyTextWatcher(RegisterActivity.this,inputNama, layNama));
        inputEmail.addTextChangedListener(new MyTextWatcher(RegisterActivity.this,inputEmail, layEmail));
        inputHp.addTextChangedListener(new MyTextWatcher(RegisterActivity.this,inputHp, layHp));
        inputPassword.addTextChangedListener(new MyTextWatcher(RegisterActivity.this,inputPassword, layPass));


        // Session manager
        session = new SessionManager(getApplicationContext(),this);

        // Starts from the body layout so that the keyboard-hiding touch listener reaches every
        // view below it.
        setupUI(animated_layout);

        try {
            // If starting the image load throws, the exception is swallowed and the form still
            // opens.
            Glide.with(this).load(R.drawable.loading)
                    .into(imgregister);
        }catch (Exception e){

        }
        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister(v);
            }
        });

        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, so going back from LoginActivity does not return
                // here.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Both filters registered in onResume deliver here; a pushNotification broadcast matches
        // no branch and is ignored.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration complete: subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                }
            }
        };
    }

    /**
     * Checks name, email, phone, then password, and stops at the first that fails: that field's
     * layout gets the error text and the field gets focus, so each tap adds at most one new error.
     * The request is sent only when all four checks pass.
     */
    public void attemptRegister(View v) {

        if (!FormValidator.isNamaValid(inputNama.getText().toString())) {
            layNama.setError(getString(R.string.nama_error_message));
            inputNama.requestFocus();
            return;
        } else if (!FormValidator.isValidEmail(inputEmail.getText().toString())) {
            layEmail.setError(getString(R.string.email_error_message));
            inputEmail.requestFocus();
            return;
        }else if (!FormValidator.isNumbervalid(inputHp.getText().toString())) {
            layHp.setError(getString(R.string.hp_error_message));
            inputHp.requestFocus();
            return;
        } else if (!FormValidator.isValidPassword(inputPassword.getText().toString())) {
            layPass.setError(getString(R.string.password_error_message));
            inputPassword.requestFocus();
            return;
        }
        else{
            // regId is null when no Firebase id has been stored yet, and it is sent to the server
            // as it is.
            String regId = displayFirebaseRegId();
            register(inputNama.getText().toString(), inputHp.getText().toString(),inputEmail.getText().toString(), inputPassword.getText().toString(),regId);
        }

    }
    /**
     * Shows the progress dialog, then sends the form asynchronously. Retrofit runs the callbacks
     * later on the main thread, which is where the toasts and the activity start are allowed.
     */
    private void register(final String nama, final String hp, final String email, final String password, final String id) {
        showDialog();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.register(nama,hp,email,password,id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                try {
                    // The body is read before the status code and success flag are checked. A
                    // refusal may come without key and user_id, and its msg is still shown; a
                    // null body (any status but 200) or one without success or msg ends in the
                    // outer catch and its toast.
                    JSONObject jsonRootObject=new JSONObject(response.body().string());
                    int  success= jsonRootObject.getInt("success");
                    String  msg= jsonRootObject.getString("msg");
                    // This local token is the server's key and hides the field of the same name,
                    // which holds the Firebase id.
                    String token = jsonRootObject.optString("key");
                    String user_id= jsonRootObject.optString("user_id");



                    if (response.code() == 200){
                            try {
                                if (success == 1) {
                                    // The server's user_id and key are stored with the form
                                    // values; optString gives empty strings when the server leaves
                                    // them out.
                                    session.createRegisterSession(user_id,nama,email,hp,token);
                                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                    // This screen is not finished, so it stays under MainActivity
                                    // on the back stack.
                                    startActivity(i);

                                } else {
                                    Snackbar.make(viewHolder, msg, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }
                            }catch (Exception e){
                                // Reached when saving the session or starting MainActivity throws.
                                Toast.makeText(getApplicationContext(), "Email Atau Hp telah digunakan", Toast.LENGTH_LONG).show();
                            }



                        } else {
                            Toast.makeText(getApplicationContext(), "server tidak merespon", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), response.code() == 200 ? "Email Atau Hp telah digunakan" : "server tidak merespon", Toast.LENGTH_LONG).show();
                    }
                // Runs after every response, whichever branch ran, so the dialog closes once the
                // reply is handled.
                hideDialog();

            }


            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                // A network failure is only logged; the user sees the dialog close with no
                // message.
                Log.e("error upload", t.toString());
                hideDialog();
            }
        });
    }

    /**
     * Walks the view tree depth first. Every view that is not an EditText, containers included,
     * gets a listener that hides the keyboard, and the method is called again for each child of a
     * ViewGroup.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(RegisterActivity.this);
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // and buttons still get their clicks.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
    public static void hideSoftKeyboard(Activity activity) {
        // With nothing focused there is no window token to pass, so the method returns without
        // using the input manager.
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }
    private void showDialog() {
        // Guarded so that a second show, or a dismiss with no dialog open, does nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The first press shows the toast and sets the flag; a second press within 2000 ms calls super
     * and leaves. For example, presses at 0 s and 1.5 s leave, while presses at 0 s and 2.5 s show
     * the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }


        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Ketuk Lagi Untuk keluar", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 2000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered under two filters; LocalBroadcastManager's
        // unregisterReceiver in onPause removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }


    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    // Fetches reg id from shared preferences
    public String displayFirebaseRegId() {
        // Reads regId from the ah_firebase preferences; with no entry the default null is returned
        // and kept in the token field.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        token = regId;

        return token;
    }

}
