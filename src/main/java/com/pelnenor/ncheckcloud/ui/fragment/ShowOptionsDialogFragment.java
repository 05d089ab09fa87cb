/*
 * Lets the user pick one of three display modes for the group person list with radio buttons,
 * reports the choice through the callback and then closes. It uses the platform
 * android.app.DialogFragment. The callback must be set through setShowOptionDialogCallback before
 * any button is checked.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.adapter.GroupPersonRecyclerViewAdapter;

public class ShowOptionsDialogFragment extends DialogFragment {

    private ShowOptionsDialogCallback showOptionsDialogCallback;

    public interface ShowOptionsDialogCallback {
        void selectionChanged(GroupPersonRecyclerViewAdapter.OptionMode mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.show_options);
        View view = inflater.inflate(R.layout.dialog_show_options, container, false);
        RadioGroup rgOptions = view.findViewById(R.id.rg_selection_option);
        rgOptions.setOnCheckedChangeListener((group, checkedId) -> onOptionChecked(group, checkedId));
        return view;
    }

    /**
     * Each known radio id maps to one OptionMode, and an unlisted id sends nothing. dismiss runs
     * in every case, so any change of selection closes the dialog.
     */
    private void onOptionChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_show_identified:
                showOptionsDialogCallback.selectionChanged(GroupPersonRecyclerViewAdapter.OptionMode.SHOW_IDENTIFIED);
                break;
            case R.id.rb_show_unidentified:
                showOptionsDialogCallback.selectionChanged(GroupPersonRecyclerViewAdapter.OptionMode.SHOW_UN_IDENTIFIED);
                break;
            case R.id.rb_show_all:
                showOptionsDialogCallback.selectionChanged(GroupPersonRecyclerViewAdapter.OptionMode.SHOW_ALL);
                break;
        }

        dismiss();
    }

    /**
     * Replaces any earlier callback, so only one receiver gets selection changes.
     */
    public void setShowOptionDialogCallback(ShowOptionsDialogCallback showOptionsDialogCallback) {
        this.showOptionsDialogCallback = showOptionsDialogCallback;
    }
}
