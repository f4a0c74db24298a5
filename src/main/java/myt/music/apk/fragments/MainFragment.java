/*
 * Fragment that only inflates the fragment_main layout into its container and adds no behaviour of
 * its own.
 */
package myt.music.apk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import myt.music.apk.R;

public class MainFragment extends Fragment {



    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public MainFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //-----------VIEW INFLATE------------//
        return inflater.inflate(R.layout.fragment_main, container, false  );
    }





}
