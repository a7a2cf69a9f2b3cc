/*
 * Shows the privacy policy. It sets the action bar title, clears the subtitle, reads a bundled
 * asset as a string and renders it as HTML in a TextView. A read failure is rethrown as
 * RuntimeException, which aborts view creation.
 */
package com.torlelin.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torlelin.R;

import java.io.IOException;
import java.io.InputStream;

import v4.ActionBarUtils;

public class PrivacyFragment extends Fragment {

    private TextView policyText;
    private String policyHtml;

    public PrivacyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);

        policyText = rootView.findViewById(R.id.textview_privacy_policy);

        ActionBarUtils.getActionBar(getActivity()).setTitle(getString(R.string.nav_item_privacy_policy));

        ActionBarUtils.getActionBar(getActivity()).setSubtitle("");

        try {
            InputStream is = getContext().getAssets().open("privarcypolicy.txt");
            // The buffer is sized from available() and filled by one read call; new String decodes
            // it with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            policyHtml = new String(buffer);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        // Html.fromHtml turns the asset's tags into styled text; text without tags shows as it is.
        policyText.setText(Html.fromHtml(policyHtml));
        return rootView;
    }
}
