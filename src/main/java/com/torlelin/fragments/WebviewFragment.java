/*
 * Screen whose entire view is a WebView built in code, loading the address given to newInstance.
 */
package com.torlelin.fragments;

import android.os.Bundle;
import android.view.*;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class WebviewFragment extends Fragment {

    String url;

    public static WebviewFragment newInstance(String url) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.url = url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.loadUrl(url);
        // The WebView is the root view, so getView() on this fragment returns it directly.
        return webView;
    }
}
