package com.selnelix.puzzlekitchen.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selnelix.puzzlekitchen.activity.MainActivity;

/**
 * Base of the app's fragments: keeps the MainActivity it is attached to.
 */
public class BaseFragment extends Fragment {
    public MainActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    /**
     * Returns true when the fragment has handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }
}
