/*
 * Entry screen that either goes straight to MainActivity when SessionManager reports a stored
 * session or shows a phone-and-password form. A tap on login validates both fields with
 * FormValidator and reads the Firebase id that MyFirebaseMessagingService stored under
 * "ah_firebase"/"regId". It then posts all three values through the login call. A reply with
 * success 1 writes the returned user into the session and opens MainActivity; any other success
 * value shows the server's msg. The ProgressDialog stays up from the request until its answer or
 * failure.
 */
package com.alvorio.capil.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.FormValidator;
import com.alvorio.capil.utils.MyTextWatcher;
import com.alvorio.capil.utils.SessionManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: a stored session goes straight to MainActivity, otherwise phone number and password
 * are checked and sent with the stored Firebase id.
 */
public class LoginActivity extends AppCompatActivity {

    private TextInputEditText inputHp, inputPassword;
    private TextInputLayout layHp, layPass;
    private ProgressDialog pDialog;
    private SessionManager session;
    private View viewHolder; // this variable will be used for Snackbar

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext(), this);
        // The check comes before setContentView, so a logged-in user never sees the form; the
        // return keeps the rest of onCreate from touching views that were never inflated.
        if (session.isLoggedIn()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        viewHolder = findViewById(android.R.id.content);

        pDialog = new ProgressDialog(LoginActivity.this);
        // Not cancelable, so Back cannot dismiss it while a request is running and the form cannot
        // be sent again underneath it.
        pDialog.setCancelable(false);

        inputHp = findViewById(R.id.txt_hp);
        inputPassword = findViewById(R.id.txt_pass);
        layHp = findViewById(R.id.lay_hp);
        layPass = findViewById(R.id.lay_pass);

        inputHp.addTextChangedListener(new MyTextWatcher(LoginActivity.this, inputHp, layHp));
        inputPassword.addTextChangedListener(new MyTextWatcher(LoginActivity.this, inputPassword, layPass));

        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is checked first, and only the first failing field gets its error and
                // focus, so a user with both fields wrong sees only the phone error.
                if (!FormValidator.isNumbervalid(inputHp.getText().toString())) {
                    layHp.setError(getString(R.string.hp_error_message));
                    inputHp.requestFocus();
                } else if (!FormValidator.isValidPassword(inputPassword.getText().toString())) {
                    layPass.setError(getString(R.string.password_error_message));
                    inputPassword.requestFocus();
                } else {
                    // Same preferences file and key as RegisterActivity; null when no id was stored.
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                    login(inputHp.getText().toString(), inputPassword.getText().toString(), pref.getString("regId", null));
                }
            }
        });

        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
    }

    private void login(String hp, String password, String regId) {
        showDialog();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.login(hp, password, regId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 200 and 500 get a reaction; any other status just hides the dialog, and
                // nothing is logged out because no session exists yet.
                if (response.code() == 200) {
                    try {
                        // A body that is not JSON or lacks success, msg or a user field throws
                        // into the catch, which only logs; the dialog is still hidden below.
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getInt("success") == 1) {
                            // A JSON null nik marks a profile still without NIK ("not"), a null foto
                            // means no photo yet.
                            session.createLoginSession(json.getString("user_id"), json.getString("nama"),
                                    json.getString("email"), json.getString("no_hp"),
                                    json.isNull("nik") ? "not" : json.getString("nik"),
                                    json.isNull("foto") ? "" : json.getString("foto"),
                                    json.getString("key"));
                            // finish removes the login screen, so Back from MainActivity does not
                            // come back here.
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            Snackbar.make(viewHolder, json.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        }
                    } catch (Exception e) {
                        Log.e("error_retrofit", e.toString());
                    }
                } else if (response.code() == 500) {
                    Toast.makeText(getApplicationContext(), "Server tidak merespon", Toast.LENGTH_LONG).show();
                }
                // Runs after every status branch, including the catch, so the dialog never stays
                // up once a response has arrived.
                hideDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors end here with only a log line and no message to the user.
                hideDialog();
                Log.e("error ret", t.toString());
            }
        });
    }

    /**
     * The isShowing guards make show and hide do nothing when the dialog is already in that state.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
