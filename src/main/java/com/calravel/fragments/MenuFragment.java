package com.calravel.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calravel.R;
import com.calravel.activity.MainActivity;
import com.calravel.app.BaseFragment;
import com.calravel.model.rbm.data.Segment;
import com.calravel.pra.voicerecording.view.VoiceRecordingFragment;

import java.util.Arrays;

/**
 * The drawer menu of MainActivity: one entry for each content screen, and the title of the
 * on-demand segment playing.
 */
public class MenuFragment extends Fragment {

    /**
     * The menu whose view is on screen, which updateNowPlayingOnDemand writes to; null while none.
     */
    private static MenuFragment sShown;
    /**
     * Title of the on-demand segment playing; null before one plays.
     */
    private static String sNowPlaying;

    private final String[] mNames = {LiveFragment.class.getName(), VoiceRecordingFragment.class.getName()};
    /**
     * The arguments each entry's fragment gets, by entry.
     */
    private Bundle[][] mArgs;
    private ListView mList;
    private TextView mNowPlaying;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, container, false);
        mNowPlaying = view.findViewById(R.id.menu_now_playing);
        mList = view.findViewById(R.id.menu_list);
        String voiceTitle = getString(R.string.main_menu_voice_recording);
        Bundle voiceArgs = new Bundle();
        voiceArgs.putString(VoiceRecordingFragment.ARG_TITLE, voiceTitle);
        mArgs = new Bundle[][]{{}, {voiceArgs}};
        mList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.main_menu_live), voiceTitle}));
        mList.setOnItemClickListener((parent, v, position, id) -> switchMenuFragment(mNames[position], mArgs[position]));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        sShown = this;
        showNowPlaying();
        // The first show opens the live screen, so MainActivity has content before Back needs it.
        if (savedInstanceState == null) {
            switchMenuFragment(LiveFragment.class.getName());
        }
    }

    @Override
    public void onDestroyView() {
        if (sShown == this) {
            sShown = null;
        }
        super.onDestroyView();
    }

    /**
     * Makes the fragment of that class, with the given arguments merged into one bundle, marks its
     * entry and hands it to MainActivity as the content.
     */
    public void switchMenuFragment(String menuFragmentName, Bundle... arguments) {
        BaseFragment fragment = (BaseFragment) getParentFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), menuFragmentName);
        if (arguments.length > 0) {
            Bundle args = new Bundle();
            for (Bundle a : arguments) {
                args.putAll(a);
            }
            fragment.setArguments(args);
        }
        switchMenu(menuFragmentName);
        ((MainActivity) requireActivity()).switchContent(fragment);
    }

    /**
     * Marks the entry of that fragment class as the current one.
     */
    public void switchMenu(String menuFragmentName) {
        mList.setItemChecked(Arrays.asList(mNames).indexOf(menuFragmentName), true);
    }

    public static void updateNowPlayingOnDemand(Segment segment) {
        sNowPlaying = Html.fromHtml(segment.getTitle()).toString();
        if (sShown != null) {
            sShown.showNowPlaying();
        }
    }

    private void showNowPlaying() {
        mNowPlaying.setVisibility(sNowPlaying == null ? View.GONE : View.VISIBLE);
        if (sNowPlaying != null) {
            mNowPlaying.setText(getString(R.string.main_menu_now_playing, sNowPlaying));
        }
    }
}
