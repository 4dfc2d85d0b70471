/*
 * Shows a horizontally paged strip of eight cards, each built from an icon, a title and a
 * description, behind a background colour that blends between entries of a parallel colour array
 * as the user swipes. onCreateView builds the models and colours, hands the models to
 * MyPagerAdapter, then installs a scroll listener that recolours the pager and a page transformer.
 * Page i starts from colors[i]. If the two lists ever differ in length, the shorter one limits how
 * far blending goes before the last colour is used.
 */
package com.drarera.app.tce.cartrouteapp.fragment;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.other.MyPagerAdapter;
import com.drarera.app.tce.cartrouteapp.other.PagerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass showing a paged list of cards
 * whose background colour blends while scrolling.
 */
public class HomeFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
     MyPagerAdapter adapter;
    List<PagerModel> models;
    ViewPager viewPager;
    /**
     * Filled in onCreateView with eight colours, one for each of the eight models, and read by the
     * scroll listener by page index.
     */
    Integer[] colors=null;
    ArgbEvaluator argbEvaluator=new ArgbEvaluator();

    public HomeFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_home, container, false);
        viewPager=view.findViewById(R.id.viewPager1);
        models=new ArrayList<>();
        models.add(new PagerModel(R.drawable.ic_home_black_24dp,"Home black","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.shopping_cart,"Shoping Cart","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.ic_settings_black_24dp,"Sign In","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.shopping_cart,"Shoping Cart","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.shopping_cart,"Shoping Cart","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.ic_home_black_24dp,"Home black","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.ic_home_black_24dp,"Home black","Description jdhb shcv shcshc sch "));
        models.add(new PagerModel(R.drawable.shopping_cart,"Shoping Cart","Description jdhb shcv shcshc sch "));
        // Array slots line up with the models above, so slot 3 is the colour shown behind the
        // fourth card.
        colors=new Integer[8];

        colors[0]=getResources().getColor(R.color.colorAccent);
        colors[1]=getResources().getColor(R.color.colorPrimary);
        colors[2]=getResources().getColor(R.color.colorPrimaryDark);
        colors[3]=getResources().getColor(R.color.colorWhite);
        colors[4]=getResources().getColor(R.color.colorAccent);
        colors[5]=getResources().getColor(R.color.colorPrimary);
        colors[6]=getResources().getColor(R.color.colorPrimaryDark);
        colors[7]=getResources().getColor(R.color.colorAccent);
        // The adapter receives the application context rather than the activity.
        adapter=new MyPagerAdapter(models,getActivity().getApplicationContext());
        viewPager.setAdapter(adapter);
        // Padding is in pixels: 70 on each side and 50 on top around the paged cards.
        viewPager.setPadding(70,50,70,0);

       viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int i, float v, int i1) {
               // i is the leftmost visible page and v is the offset from 0 to 1 towards the next
               // page. While both the adapter and the array have a next entry, the background is
               // blended between them; for example, at i=2 and v=0.25 it is a quarter of the way
               // from colorPrimaryDark to colorWhite. At i=7 the guard fails and colors[7] is
               // used, which keeps colors[i+1] in range.
               if(i<(adapter.getCount()-1) && i<(colors.length-1)){
                   viewPager.setBackgroundColor((Integer)argbEvaluator.evaluate(v,colors[i],colors[i+1]));
               }else {
                   viewPager.setBackgroundColor(colors[colors.length-1]);
               }
           }

           @Override
           public void onPageSelected(int i) {

           }

           @Override
           public void onPageScrollStateChanged(int i) {

           }
       });

       // Passing true draws pages in reverse order. Pages more than one page width off to either
       // side get alpha 1, so any alpha change is reset once a page leaves the visible range.
       viewPager.setPageTransformer(true, new ViewPager.PageTransformer(){

           @Override
           public void transformPage(@NonNull View page, float position) {
               if(position<-1){
                   page.setAlpha(1);
               }
               else if(position<=1){
                   // pages in view keep their current alpha
               }
               else
               {
                 page.setAlpha(1);
               }
           }
       });

        return view;
    }
    /**
     * Forwards the uri only while a listener is set; otherwise the call does nothing.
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
        // Clearing the listener keeps onButtonPressed from reaching a host the fragment has left.
        mListener = null;
    }

    /**
     * Callback for passing interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
