package com.calravel.app;

import androidx.fragment.app.Fragment;

/**
 * Base of the content fragments that MainActivity shows beside its menu.
 */
public abstract class BaseFragment extends Fragment {
}
