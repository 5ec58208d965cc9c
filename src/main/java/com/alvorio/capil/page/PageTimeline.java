/*
 * Shows the signed-in user's Pengajuan records in a scrolling list, fetched ten at a time from the
 * ListPengurusan endpoint and appended as the user scrolls. onCreateView sets up the toolbar,
 * reads the user id and token from SessionManager, starts the first request, and wires the
 * adapter, an endless-scroll listener and swipe-to-refresh. Each reply handled in
 * getListPengurusan overwrites nextPage with the server's pageSelanjutnya, which the scroll
 * listener reads to choose the next page, and it adds rows to mDataList, the same list the adapter
 * shows. ApiClient posts Retrofit callbacks to the main thread, so the callbacks change views and
 * the shared list directly.
 */
package com.alvorio.capil.page;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.adapter.AdapterTimeline;
import com.alvorio.capil.model.Pengajuan;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.EndlessOnScrollListener;
import com.alvorio.capil.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageTimeline extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private OnFragmentInteractionListener mListener;

    View view;

    public RecyclerView mRecyclerView;
    private AdapterTimeline adapterTimeline;
    /**
     * The adapter is given this same list object, so adds and clears here appear after
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<Pengajuan> mDataList = new ArrayList<>();
    /**
     * Read once in onCreateView and sent as the Authorization header on every list request.
     */
    private String token;
    private SwipeRefreshLayout swipe;
    /**
     * Page number for the next load-more request. It starts at 1 and is then replaced by each
     * reply's pageSelanjutnya, and 0 stops further loads.
     */
    private int nextPage = 1;
    private SessionManager session;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public PageTimeline() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PageTimeline.
     */
    public static PageTimeline newInstance(String param1, String param2) {
        // Arguments go in a Bundle because the framework restores fragment arguments when it
        // recreates the fragment.
        PageTimeline fragment = new PageTimeline();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built with the bare constructor instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_timeline, container, false);
        // The casts below require the host to be an AppCompatActivity, and the navigation click
        // requires a MainActivity; any other host throws ClassCastException.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        swipe = view.findViewById(R.id.swipe_refresh_layout);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Timeline");
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getmDrawerLayout().openDrawer(GravityCompat.START);
            }
        });

        ((MainActivity) getActivity()).showLoader();

        //session and token for requests
        session = new SessionManager(getContext(), getActivity());
        // The session map supplies the "token" and "id" entries used for every request in this
        // fragment.
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        //list request
        String user_id = user.get("id");
        // The request is made before the RecyclerView and adapter exist. This still works because
        // the reply is posted to the main looper, so it can only run after onCreateView has
        // returned and adapterTimeline is set.
        getListPengurusan(user_id, String.valueOf(nextPage), "10", token);

        //recyclerview
        mRecyclerView = view.findViewById(R.id.timeline_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(manager);
        adapterTimeline = new AdapterTimeline(getActivity(), mDataList);
        mRecyclerView.setAdapter(adapterTimeline);
        // The endless listener calls onLoadMore, which fetches page nextPage unless it is 0.
        mRecyclerView.addOnScrollListener(scrollData(view));

        swipe.setColorSchemeResources(R.color.purple_500, R.color.yello, R.color.blue_500, R.color.pink);
        // The fragment itself handles pull-to-refresh in onRefresh.
        swipe.setOnRefreshListener(this);


        return view;
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the adapter notified at once, so no stale rows show while page 1
        // reloads. nextPage is not reset here; the page-1 reply sets it.
        mDataList.clear();
        adapterTimeline.notifyDataSetChanged();
        String user_id = session.getUserDetails().get("id");
        // Page 1 is requested explicitly. If its reply carries pageSelanjutnya "2", nextPage
        // becomes 2 and the next scroll to the end loads page 2.
        getListPengurusan(user_id, String.valueOf(1), "10", token);
        // The old listener goes, or both would load the same next page.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(scrollData(view));
    }

    /**
     * The returned listener asks for ten rows of page nextPage, read when onLoadMore runs, so it
     * always uses the value from the latest reply.
     */
    private EndlessOnScrollListener scrollData(View view) {
        return new EndlessOnScrollListener() {
            @Override
            public void onLoadMore() {
                Log.e("onload", String.valueOf(nextPage));
                // nextPage is 0 once the server has answered with pageSelanjutnya 0, and then no
                // request is made.
                if (nextPage != 0) {
                    String user_id = session.getUserDetails().get("id");
                    getListPengurusan(user_id, String.valueOf(nextPage), "10", token);
                }
            }
        };
    }


    /**
     * Builds the call from the shared Retrofit client and enqueues it asynchronously. The reply is
     * parsed into Pengajuan rows that are appended to mDataList, and the loader and refresh
     * spinner are stopped when the call ends, however it ends.
     */
    private void getListPengurusan(String user_id, String page, String dataPerpage, String tokens) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = api.getPengurusan(user_id, page, dataPerpage, tokens);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Status 200 is parsed and 500 shows a toast with the list unchanged. Any
                    // other status, for example 401, logs the user out through the session.
                    if (response.code() == 200) {
                        try {
                            // A ResponseBody can be read only once, so its string is taken a
                            // single time here.
                            JSONObject object = new JSONObject(response.body().string());
                            int success = object.getInt("success");
                            String msg = object.getString("msg");
                            String pageSelanjutnya = object.getString("pageSelanjutnya");
                            // nextPage is set before success is checked, so a reply with success
                            // other than 1 still changes it. A value that is not a number throws
                            // here, is caught below, and no rows are added.
                            nextPage = Integer.parseInt(pageSelanjutnya);
                            if (success == 1) {
                                JSONArray array = null;
                                try {
                                    // The msg field holds a JSON array inside a string, so it is
                                    // parsed a second time.
                                    array = new JSONArray(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        // A missing key in one element throws JSONException, which
                                        // is caught per element: that element is skipped and the
                                        // remaining ones are still added.
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        Pengajuan pengajuan = new Pengajuan();
                                        pengajuan.setId(jsonObject.getString("id"));
                                        pengajuan.setWaktu_pengurusan(jsonObject.getString("waktu_pengurusan"));
                                        pengajuan.setJenis_pengurusan_id(jsonObject.getString("jenis_pengurusan_id"));
                                        pengajuan.setJenis_pengurusan(jsonObject.getString("jenis_pengurusan"));
                                        pengajuan.setKategori(jsonObject.getString("kategori"));
                                        pengajuan.setStatus_kependudukan(jsonObject.getString("status_kependudukan"));
                                        pengajuan.setStatus_pengurusan(jsonObject.getString("status_pengurusan"));
                                        pengajuan.setStepper(jsonObject.getString("stepper"));
                                        pengajuan.setUrutan(jsonObject.getString("urutan"));
                                        pengajuan.setNoTraking(jsonObject.getString("no_tracking"));
                                        pengajuan.setNama_petugas(jsonObject.getString("nama_petugas"));
                                        pengajuan.setWaktu_pindah_step(jsonObject.getString("waktu_pindah_step"));
                                        // Rows are appended rather than replacing the list, so
                                        // page 2 follows page 1 in the list.
                                        mDataList.add(pengajuan);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("nah", e.toString());

                                    }
                                }
                                // The adapter is notified once after the whole page has been
                                // added, not once per row.
                                adapterTimeline.notifyDataSetChanged();
                            } else {
                                Log.e("nah", "gagal om");
                                swipe.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            Log.e("wah", e.toString());
                        }
                    } else if (response.code() == 500) {
                        Toast.makeText(getContext(), "server tidak merespon", Toast.LENGTH_LONG).show();
                    } else {
                        session.logoutUser();
                    }
                } catch (Exception e) {
                    Log.e("wah", e.toString());
                }
                // This runs after every branch above, because the exceptions inside are caught, so
                // the loader is always hidden.
                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("error ret", t.toString());
                // On a network failure the loader and the spinner are stopped, and the list keeps
                // the rows it had.
                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);

            }
        });
    }


    /**
     * Passes the uri to the listener if one is set and does nothing while mListener is null.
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
        super.onDetach();
        // The reference is dropped on detach so the fragment no longer holds the activity-side
        // listener.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
