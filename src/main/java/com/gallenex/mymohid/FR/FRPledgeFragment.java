/*
 * Shows the fundraiser pledge page by inflating its layout, with no further setup or behavior.
 */
package com.gallenex.mymohid.FR;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallenex.mymohid.R;

public class FRPledgeFragment extends Fragment {

    /**
     * Holds the inflated root view, set in onCreateView and returned unchanged.
     */
    private View v;
    public FRPledgeFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fr_pledge_fragment, container, false);
        return v;
    }
}
