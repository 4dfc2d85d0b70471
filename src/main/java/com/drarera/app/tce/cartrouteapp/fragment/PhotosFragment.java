/*
 * Fetches a list of image URLs from the server with a Volley GET and shows them in a two-column
 * RecyclerView grid. onCreateView sets up the grid and a progress dialog that cannot be cancelled,
 * then calls LoadImages. The success callback of LoadImages parses the JSON reply into ImageUpload
 * items and installs a fresh ImageListView adapter, and both callbacks dismiss the dialog.
 * newInstance and onCreate pass two optional string arguments through the fragment's Bundle.
 */
package com.drarera.app.tce.cartrouteapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.drarera.app.tce.cartrouteapp.other.ImageListView;
import com.drarera.app.tce.cartrouteapp.other.ImageUpload;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that loads images from the server
 * and shows them in a two-column grid.
 * Use the {@link PhotosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotosFragment extends Fragment {
    /**
     * Recreated empty in each onCreateView and filled only by the success callback of LoadImages.
     */
    List<ImageUpload> imageUploadList;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    ProgressDialog dialog;
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public PhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhotosFragment.
     */
    public static PhotosFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle because the framework recreates fragments through the empty
        // constructor and restores only the arguments.
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the constructor instead of
        // newInstance, and then both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_photos, container, false);
        imageUploadList=new ArrayList<>();
        recyclerView=view.findViewById(R.id.recyclerView1);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // relayout of its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        dialog=new ProgressDialog(getActivity());
        dialog.setMessage("Images Loading....");
        // Because the dialog cannot be cancelled, it stays up until one of the request callbacks
        // dismisses it.
        dialog.setCancelable(false);
        // Called after the dialog exists, because LoadImages shows it first thing.
        LoadImages();
        return view;
    }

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
        mListener = null;
    }

    /**
     * Callback for passing interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void LoadImages(){
        // Any exception thrown while setting up or queueing the request is caught and ignored.
        try{
            dialog.show();
            // The reply may come after the fragment is detached, when getActivity() is null.
            final Context context=getActivity().getApplicationContext();
            // Each call builds its own request queue.
            RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
            Utility.stopWhenDone(requestQueue);
        // The reply is expected to be an object whose images array holds entries, each with an
        // image string giving one picture's URL.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, Utility.GETPICS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes whatever the parse
                    // does.
                    dialog.dismiss();
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("images");
                    // Each element's image string becomes one ImageUpload. A missing images array
                    // or image key throws a JSONException that the catch below handles. Items
                    // parsed before the failure stay in the list, but no adapter is set for them.
                    for (int i=0;i<jsonArray.length();i++){
                        ImageUpload imageUpload=new ImageUpload();
                        JSONObject js=jsonArray.getJSONObject(i);
                        imageUpload.setDownload_url(js.getString("image"));
                        imageUploadList.add(imageUpload);
                    }
                    // A new adapter replaces any earlier one, built over the same list the loop
                    // filled.
                    adapter=new ImageListView(getActivity(),imageUploadList);
                    recyclerView.setAdapter(adapter);
                }catch (Exception e){
                    dialog.dismiss();
                    // Uses the application context captured before the request rather than calling
                    // getActivity again.
                    Toast.makeText(context,"Error "+e,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on network or HTTP failures, and the list and grid are left unchanged.
                dialog.dismiss();
                Toast.makeText(context,"Error "+error,Toast.LENGTH_SHORT).show();
            }
        });
        // The request is queued and the queue is started, and the callbacks run later on the main
        // thread as Volley delivers them.
        requestQueue.add(stringRequest);
        requestQueue.start();
        }catch (Exception e){

        }
    }
}
