/*
 * Profile page in MainActivity's drawer. It fills its fields from the session, checks edits in
 * form order and posts them with updateNama, and it uploads a picture chosen in the system picker
 * with updateImage. Both requests share the Answer callback: it runs the request's onSuccess only
 * for success 1, shows the server's msg, logs out on an unexpected status and hides MainActivity's
 * loader. On success the session gets the sent values or the returned photo name, so later pages
 * read the new profile.
 */
package com.alvorio.capil.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.FormValidator;
import com.alvorio.capil.utils.MyTextWatcher;
import com.alvorio.capil.utils.ResizeImage;
import com.alvorio.capil.utils.SessionManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.HashMap;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Profile settings: name, NIK, email and phone are sent with updateNama, and a picked picture with
 * updateImage. The session follows each successful answer.
 */
public class PageSettings extends Fragment {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int PICK_IMAGE_REQUEST = 2;

    private CircleImageView imgProfil;
    private TextInputEditText inputNama, inputNik, inputEmail, inputHp;
    private TextInputLayout layNama, layNik, layEmail, layHp;
    private SessionManager session;
    private String token, userId;
    View view;

    public PageSettings() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_settings, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Pengaturan");
        // Set after setSupportActionBar, the menu icon replaces the up arrow, and the listener
        // makes it open the drawer; the cast requires the host to be MainActivity.
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getmDrawerLayout().openDrawer(Gravity.START);
            }

        });

        session = new SessionManager(getContext(), getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // token and userId are read once here and sent with both requests; a later profile update
        // in the session does not change them.
        token = user.get("token");
        userId = user.get("id");

        imgProfil = view.findViewById(R.id.img_profil);
        inputNama = view.findViewById(R.id.txt_nama);
        inputNik = view.findViewById(R.id.txt_nik);
        inputEmail = view.findViewById(R.id.txt_email);
        inputHp = view.findViewById(R.id.txt_hp);
        layNama = view.findViewById(R.id.lay_nama);
        layNik = view.findViewById(R.id.lay_nik);
        layEmail = view.findViewById(R.id.lay_email);
        layHp = view.findViewById(R.id.lay_hp);

        // "not" marks a profile without NIK, shown as an empty field.
        inputNama.setText(user.get("nama"));
        inputNik.setText("not".equals(user.get("nik")) ? "" : user.get("nik"));
        inputEmail.setText(user.get("email"));
        inputHp.setText(user.get("hp"));

        // Added after the fields are filled, so the stored values raise no errors.
        inputNama.addTextChangedListener(new MyTextWatcher(getActivity(), inputNama, layNama));
        inputEmail.addTextChangedListener(new MyTextWatcher(getActivity(), inputEmail, layEmail));
        inputHp.addTextChangedListener(new MyTextWatcher(getActivity(), inputHp, layHp));

        // error(R.drawable.profil) covers a name the image server cannot load, so the default
        // picture shows instead.
        loadFoto(user.get("foto"));

        imgProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        Button btnSimpan = view.findViewById(R.id.btn_simpan);
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simpan();
            }
        });

        return view;
    }

    private void loadFoto(String foto) {
        // For example, the stored name "a.jpg" is loaded from BASE_URL_IMG +
        // "profil/images-100/a.jpg".
        Glide.with(this).load(ApiClient.BASE_URL_IMG + "profil/images-100/" + foto)
                .apply(new RequestOptions().placeholder(R.drawable.profil).error(R.drawable.profil))
                .into(imgProfil);
    }

    /**
     * Checks name, NIK, email and phone in form order; the first failure sets its error and stops.
     */
    private void simpan() {
        final String nama = inputNama.getText().toString();
        final String nik = inputNik.getText().toString();
        final String email = inputEmail.getText().toString();
        final String hp = inputHp.getText().toString();

        if (!FormValidator.isNamaValid(nama)) {
            layNama.setError(getString(R.string.nama_error_message));
            inputNama.requestFocus();
            return;
        } else if (TextUtils.isEmpty(nik)) {
            layNik.setError("NIK wajib diisi");
            inputNik.requestFocus();
            return;
        } else if (!FormValidator.isValidEmail(email)) {
            layEmail.setError(getString(R.string.email_error_message));
            inputEmail.requestFocus();
            return;
        } else if (!FormValidator.isNumbervalid(hp)) {
            layHp.setError(getString(R.string.hp_error_message));
            inputHp.requestFocus();
            return;
        }
        // NIK has no text watcher, so an error from an earlier attempt is cleared here once every
        // field passes.
        layNik.setError(null);

        // Keys are the server's field names, e.g. no_hp for the phone; the user id travels in the
        // body while the key is passed separately as token.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("nama", nama);
        map.put("nik", nik);
        map.put("email", email);
        map.put("no_hp", hp);

        showLoader();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.updateNama(map, token);
        call.enqueue(new Answer() {
            @Override
            void onSuccess(JSONObject json) {
                // The session is updated with the values that were sent, not with values read back
                // from the answer.
                session.updateProfil(nama, nik, email, hp);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result other than RESULT_OK or null data, and nothing is
        // uploaded.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // ResizeImage turns the picked content uri into a file path, because the multipart
            // body below is built from a File.
            File file = new File(new ResizeImage(getContext()).getRealPathFromURI(data.getData()));
            uploadFoto(file);
        }
    }

    private void uploadFoto(File file) {
        // The picture goes as form field foto under its own file name, and user_id travels beside
        // it as a text/plain part.
        MultipartBody.Part part = MultipartBody.Part.createFormData("foto", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), userId);

        showLoader();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = apiService.updateImage(part, user_id, token);
        call.enqueue(new Answer() {
            @Override
            void onSuccess(JSONObject json) throws Exception {
                // The server returns the stored file name in foto; it is saved to the session and
                // loaded at once, so the page shows the new picture.
                session.updateFoto(json.getString("foto"));
                loadFoto(json.getString("foto"));
            }
        });
    }

    /**
     * What both requests do with an answer: onSuccess on success 1, the server's msg as a toast,
     * and the usual 500 and ended-session handling.
     */
    private abstract class Answer implements Callback<ResponseBody> {
        abstract void onSuccess(JSONObject json) throws Exception;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                if (response.code() == 200) {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.getInt("success") == 1) {
                        // onSuccess runs before the toast, so if it throws (e.g. foto missing from
                        // the answer) the catch logs it, the toast is skipped, and the loader is
                        // still hidden.
                        onSuccess(json);
                    }
                    // msg is shown whether success is 1 or not.
                    Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_LONG).show();
                } else if (response.code() == 500) {
                    Toast.makeText(getContext(), "Server tidak merespon", Toast.LENGTH_LONG).show();
                } else {
                    // Any status other than 200 or 500 ends the session, as on the other screens
                    // that call the server.
                    session.logoutUser();
                }
            } catch (Exception e) {
                Log.e("error_retrofit", e.toString());
            }
            // Outside the try, so the loader is hidden after a parse error as well.
            hideLoader();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Log.e("error ret", t.toString());
            hideLoader();
        }
    }

    // Through the static instance, so a response arriving after this page was replaced still works.
    private void showLoader() {
        try {
            MainActivity.getInstance().showLoader();
        } catch (Exception e) {

        }
    }

    private void hideLoader() {
        try {
            MainActivity.getInstance().hideLoader();
        } catch (Exception e) {

        }
    }
}
