/*
 * Shows the text passed to newInstance in a scrolling view built in code, with no layout file.
 * newInstance stores the text in the fragment's arguments under "content", and onCreateView reads
 * it back from there, so the text is still there when the system recreates the fragment.
 */
package com.mivolia.chulgabang.agreement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One page of AgreementView: the text of one agreement, scrollable.
 */
public class AgreementViewFragment extends Fragment {

    public static AgreementViewFragment newInstance(String content) {
        AgreementViewFragment fragment = new AgreementViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16 dp to pixels; at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView textView = new TextView(getActivity());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(getArguments().getString("content"));
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(textView);
        return scrollView;
    }
}
