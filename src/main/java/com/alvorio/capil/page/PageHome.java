/*
 * Builds the home screen from the stored session. It shows the user's name and profile picture,
 * makes the toolbar open the host's navigation drawer, and gives six service icons their click
 * actions. onCreateView fills the session and token fields and looks up every view, and only then
 * calls setAction, whose listeners use those fields. Each service listener reads the stored nik
 * when it is clicked. The value "not" sends the user to PageSettings with a toast; any other value
 * starts PengurusanActivity with a service id and label as extras. The host must be a
 * MainActivity, because the code casts getActivity() to it.
 */
package com.alvorio.capil.page;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.activity.PengurusanActivity;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.utils.SessionManager;
import com.alvorio.capil.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class PageHome extends Fragment {
    /**
     * Receives onButtonPressed calls while it is non-null; onDetach resets it to null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The six service tiles, each given its own click listener in setAction.
     */
    private ImageView homekk,homektp,homekelahiran,homekematian,homesuratpindah,homekia;
    private TextView homeNama;
    private CircleImageView menuGambar;
    String token;
    /**
     * Set in onCreateView before setAction runs; the click listeners read user details through it
     * on every tap.
     */
    SessionManager session;
    View view;

    public PageHome() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.page_home, container, false);

        final Toolbar toolbar = view.findViewById(R.id.toolbar_home);

        homeNama = view.findViewById(R.id.homeNama);
        ((MainActivity) getActivity()).showLoader();

        menuGambar = view.findViewById(R.id.menuGmbr);
        session = new SessionManager(getContext(), getActivity());
        token = session.getUserDetails().get("token");

        ((MainActivity) getActivity()).hideLoader();

        // The URL is BASE_URL_IMG, then "profil/images-100/", then the stored foto value; for a
        // foto of "a.jpg" it ends in "profil/images-100/a.jpg". The same profil drawable is shown
        // while loading and if the load fails.
        Glide.with(this).load(ApiClient.BASE_URL_IMG + "profil/images-100/"+ session.getUserDetails().get("foto"))
                .apply(new RequestOptions().placeholder(R.drawable.profil).error(R.drawable.profil))
                .into(menuGambar);

        homeNama.setText(session.getUserDetails().get("nama"));

        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        ((MainActivity)getActivity()).setSupportActionBar(toolbar);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon opens the drawer from the start edge rather than acting as Up, even
        // though home-as-up is enabled above.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getmDrawerLayout().openDrawer(Gravity.START);
            }

        });

        // These lookups must come before setAction, which sets listeners on these fields; if an id
        // were absent from page_home the field would be null.
        homekk = view.findViewById(R.id.homeKk);
        homektp = view.findViewById(R.id.homektp);
        homekelahiran = view.findViewById(R.id.homeKelahiran);
        homekematian = view.findViewById(R.id.homeKematian);
        homesuratpindah = view.findViewById(R.id.homeSuratPindah);
        homekia = view.findViewById(R.id.homeKia);

        setAction();

        return view;
    }

    private void setAction() {

        // Tapping the avatar replaces the content of R.id.frame with a new PageSettings through
        // Utils.switchFragment.
        menuGambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
            }
        });

        homekk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time rather than once in onCreateView, so a nik saved later in
                // settings applies without rebuilding this page.
                String nik = session.getUserDetails().get("nik");

                // The stored value "not" marks a profile without a NIK; the user gets a long toast
                // and is sent to PageSettings, and the request screen is not opened.
                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    // PengurusanActivity receives the service id "7" and its display label as
                    // string extras; the other five tiles differ only in these two values.
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","7");
                    i.putExtra("jenis_pengurusan","Kartu Keluarga");
                    getContext().startActivity(i);
                }


            }
        });
        // Same check as the tile above; passes id "8" with the label "KTP".
        homektp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nik = session.getUserDetails().get("nik");

                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","8");
                    i.putExtra("jenis_pengurusan","KTP");
                    getContext().startActivity(i);
                }

            }
        });
        // Same check; passes id "9" with the label "Akte Kelahiran".
        homekelahiran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nik = session.getUserDetails().get("nik");

                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","9");
                    i.putExtra("jenis_pengurusan","Akte Kelahiran");
                    getContext().startActivity(i);
                }

            }
        });
        // Same check; passes id "10" with the label "Akte Kematian".
        homekematian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nik = session.getUserDetails().get("nik");

                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","10");
                    i.putExtra("jenis_pengurusan","Akte Kematian");
                    getContext().startActivity(i);
                }

            }
        });
        // Same check; passes id "11" with the label "Surat Pindah".
        homesuratpindah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nik = session.getUserDetails().get("nik");
                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","11");
                    i.putExtra("jenis_pengurusan","Surat Pindah");
                    getContext().startActivity(i);
                }

            }
        });
        // Same check; passes id "12" with the label "Kartu Identitas Anak".
        homekia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nik = session.getUserDetails().get("nik");

                if(nik.equals("not")){
                    Toast.makeText(getContext(), "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame,new PageSettings(),getActivity());
                }else{
                    Intent i = new Intent(getContext(), PengurusanActivity.class);
                    i.putExtra("jenis_pengurusan_id","12");
                    i.putExtra("jenis_pengurusan","Kartu Identitas Anak");
                    getContext().startActivity(i);
                }

            }
        });
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics and rounds to
     * the nearest integer; at a density of 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Forwards the Uri to the listener only when one is set; with no listener the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Dropping the listener reference here keeps the fragment from holding the host after it
        // detaches.
        super.onDetach();
        mListener = null;
    }


    /**
     * A host implementing this receives the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
