/*
 * Builds the About screen: it inflates the layout, sets the action bar subtitle, shows a fixed
 * version string, justifies the description on newer Android versions, and makes three cards open
 * social pages through ActionBarUtils. Every view lookup happens in onCreateView, so the view
 * fields stay null until that method has run.
 */
package com.torlelin.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.torlelin.R;

import v4.ActionBarUtils;

public class AboutFragment extends Fragment {

    /**
     * Holds the view inflated by the latest onCreateView call, and is replaced each time the view
     * is recreated.
     */
    public View rootView;

    TextView versionText;

    TextView descriptionText;

    CardView facebookCard;

    CardView twitterCard;

    CardView instaCard;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the hosting activity to ActionBarUtils; getActivity() returns null once the fragment
     * is detached.
     */
    private void openFacebook(View view) {
        ActionBarUtils.openFacebook(getActivity());
    }

    private void openTwitter(View view) {
        ActionBarUtils.openTwitter(getActivity());
    }

    private void openInstagram(View view) {
        ActionBarUtils.openInstagram(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Customize action bar
        ActionBarUtils.getActionBar(getActivity()).setSubtitle(getString(R.string.nav_item_about_us));

        // Reference UI elements
        versionText = (TextView) rootView.findViewById(R.id.textView_about_version);
        descriptionText = (TextView) rootView.findViewById(R.id.about_desc);

        // In Api 26 and above justify the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setJustificationMode exists only from API 26 (O), and the version check keeps older
            // devices from calling a missing method, so they keep the default alignment.
            descriptionText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // Set about us page version
        versionText.setText("1.0.7");

        // Initialize social media cards
        facebookCard = (CardView) rootView.findViewById(R.id.follow_facebook);
        twitterCard = (CardView) rootView.findViewById(R.id.follow_twitter);
        instaCard = (CardView) rootView.findViewById(R.id.follow_insta);
        // Each card forwards its click to the matching open method; the listeners are set again
        // whenever the view is recreated, because new card instances are inflated.
        facebookCard.setOnClickListener(view -> openFacebook(view));
        twitterCard.setOnClickListener(view -> openTwitter(view));
        instaCard.setOnClickListener(view -> openInstagram(view));

        return rootView;
    }
}
