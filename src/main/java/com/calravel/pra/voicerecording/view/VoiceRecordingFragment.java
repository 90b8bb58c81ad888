/*
 * Hosts a VoiceRecordingView as the fragment's whole content. onCreateView builds the view and
 * shows the optional title argument, and onDestroyView resets it so that any recording or playback
 * stops and the cached audio file is deleted before the view goes away.
 */
package com.calravel.pra.voicerecording.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.app.BaseFragment;

public class VoiceRecordingFragment extends BaseFragment {

    public static final String ARG_TITLE = "title";

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // no menu
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        VoiceRecordingView v = new VoiceRecordingView(requireContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            v.setText(bundle.getString(ARG_TITLE));
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The cast holds because onCreateView returns this view as the fragment's root.
        VoiceRecordingView v = (VoiceRecordingView) getView();
        if (v != null) {
            v.reset();
        }
        super.onDestroyView();
    }
}
