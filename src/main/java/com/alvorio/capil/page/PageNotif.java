/*
 * Shows the user's notifications in a paged list that grows as the user scrolls and starts again
 * on pull-to-refresh. onCreateView sends the first request for page nextPage with a limit of 10,
 * then builds the RecyclerView around mDataList, which the adapter shares with the response
 * callback. getListNotifikasi appends each parsed item to that list and stores the server's next
 * page number in nextPage. It stops the swipe spinner and the host loader at the end of both
 * callbacks. The scroll listener requests nextPage while it is non-zero, and onRefresh clears the
 * list, reloads page 1 and replaces the listener. A 500 reply shows a Snackbar, and any code other
 * than 200 or 500 logs the user out.
 */
package com.alvorio.capil.page;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.adapter.AdapterNotif;
import com.alvorio.capil.model.Notif;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.EndlessOnScrollListener;
import com.alvorio.capil.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageNotif extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Paging starts at 1. nextPage then holds the next page number the server reports, and 0 stops
     * further loads.
     */
    private static final int PAGE_START = 1;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public RecyclerView mRecyclerView;

    private AdapterNotif adapterNotif;
    /**
     * Shared by reference with adapterNotif, so rows appear only after the list changes and the
     * adapter is notified.
     */
    private List<Notif> mDataList = new ArrayList<Notif>();
    private SwipeRefreshLayout swipe;
    private SessionManager session;

    String token;
    /**
     * Overwritten from each 200 reply's pageSelanjutnya value; onLoadMore reads it when it fires,
     * not when the listener is built.
     */
    private int nextPage = PAGE_START;
    View view;

    public PageNotif() {
        // Required empty public constructor
    }


    /**
     * The two strings go into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static PageNotif newInstance(String param1, String param2) {
        PageNotif fragment = new PageNotif();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Its spinner is stopped by both request callbacks, so it does not keep spinning after a
        // refresh ends, whatever the outcome.
        swipe = view.findViewById(R.id.swipe_refresh_layout);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Pemberitahuan");
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getmDrawerLayout().openDrawer(Gravity.START);
            }

        });
        ((MainActivity) getActivity()).showLoader();
        session = new SessionManager(getContext(),getActivity());
        token = session.getUserDetails().get("token");
        // The request goes out before the adapter exists; Retrofit on Android runs the callback on
        // the main thread after onCreateView returns, and by then adapterNotif is set.
        getListNotifikasi(session.getUserDetails().get("id"),String.valueOf(nextPage),"10",token);

        mRecyclerView = view.findViewById(R.id.notif_recyclerView);
        // The layout manager uses the application context, not the activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        mRecyclerView.setLayoutManager(layoutManager);

        adapterNotif = new AdapterNotif(getActivity(),mDataList);
        mRecyclerView.setAdapter(adapterNotif);
        mRecyclerView.addOnScrollListener(scrollData(view));

        // The refresh spinner cycles through these four colours.
        swipe.setColorSchemeResources(R.color.purple_500, R.color.yello, R.color.blue_500, R.color.pink);
        swipe.setOnRefreshListener(this);


        return view;
    }


    @Override
    public void onRefresh() {
        // Clearing and notifying before the request removes the old rows at once, so page 1 is not
        // appended after them.
        mDataList.clear();
        adapterNotif.notifyDataSetChanged();
        // Page 1 is requested explicitly instead of using nextPage, which may already point further
        // on.
        getListNotifikasi(session.getUserDetails().get("id"),String.valueOf(PAGE_START),"10",token);
        // The old listener goes, or both would load the same next page.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(scrollData(view));

    }

    /**
     * Each trigger asks for whatever page the last response named; the view parameter is not used
     * inside the listener.
     */
    private EndlessOnScrollListener scrollData(final View view){
        return new EndlessOnScrollListener() {
            @Override
            public void onLoadMore() {
                Log.e("onload", String.valueOf(nextPage));
                // A value of 0 from the server means there are no more pages, so scrolling to the
                // end sends no request.
                if(nextPage!=0){
                    getListNotifikasi(session.getUserDetails().get("id"),String.valueOf(nextPage),"10",token);
                }

            }
        };
    }

    /**
     * All arguments are passed to the API as strings; callers always pass "10" as the limit.
     */
    private void getListNotifikasi(String id,String page,String limit,String token){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.getNotif(id,page,limit,token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    if(response.code() == 200){
                        try {
                            // The body is read once as a string; a null body or invalid JSON
                            // throws and is caught below, leaving the list unchanged.
                            JSONObject jsonRES = new JSONObject(response.body().string());
                            int success = jsonRES.getInt("success");
                            String msg = jsonRES.getString("msg");
                            String pageSelanjutnya = jsonRES.getString("pageSelanjutnya");
                            // nextPage is updated before success is checked, so a failed reply
                            // that carries pageSelanjutnya still moves paging. For example, "3"
                            // makes the next load request page 3, and "0" stops loading. A
                            // non-numeric value throws here before any item is added.
                            nextPage = Integer.parseInt(pageSelanjutnya);
                            if(success == 1){
                                JSONArray jsonMSG = null;
                                try {
                                    // msg holds the array encoded as a JSON string, so it is
                                    // parsed as a second document.
                                    jsonMSG = new JSONArray(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Each item is parsed on its own; an item missing a field is
                                // skipped by the inner catch, and the rest are still added.
                                // keterangan becomes the title and created_at the time.
                                for(int i=0;i<jsonMSG.length();i++){
                                    try {
                                        JSONObject obj = jsonMSG.getJSONObject(i);
                                        Notif ni = new Notif();
                                        ni.setId(obj.getString("id"));
                                        ni.setJenis_pengurusan_id(obj.getString("jenis_pengurusan_id"));
                                        ni.setTitle(obj.getString("keterangan"));
                                        ni.setWaktu(obj.getString("created_at"));
                                        ni.setRead(obj.getString("read"));
                                        mDataList.add(ni);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // One notification after the whole batch refreshes every row at
                                // once.
                                adapterNotif.notifyDataSetChanged();
                            }else{
                                // When success is not 1 the list is left as it was, apart from the
                                // nextPage update above.
                                Log.e("nah","gagal om");
                            }
                        }catch (Exception e){
                            Log.e("wah",e.toString());
                        }
                    }else if(response.code() == 500){
                        // The Snackbar is anchored on this fragment's root view.
                        Snackbar.make(view, "Server tidak merespon", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else{
                        // Every other status, such as 401 or 404, ends the session.
                        session.logoutUser();
                    }
                }catch (Exception e){

                }
                // Runs after every onResponse path, including the ones whose exceptions were
                // caught above.
                swipe.setRefreshing(false);
                // The loader is reached through MainActivity's static instance rather than
                // getActivity().
                MainActivity.getInstance().hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                // Log error here since request failed
                Log.e("error ret", t.toString());
                // A network failure stops the spinner and the loader and leaves the current list
                // unchanged.
                swipe.setRefreshing(false);
                MainActivity.getInstance().hideLoader();
            }
        });
    }

    /**
     * Forwards the Uri only when a listener is set.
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
        // Dropping the listener reference here keeps the fragment from holding the host after it
        // detaches.
        mListener = null;
    }


    /**
     * A host implementing this receives the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
