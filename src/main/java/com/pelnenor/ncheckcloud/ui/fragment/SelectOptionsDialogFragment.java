/*
 * Shows a dialog with three radio options, reports the chosen SelectionMode to a callback, and
 * closes on the first change. setSelectionDialogCallback must be called before a choice is made,
 * because the callback is invoked without a null check.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.pelnenor.ncheckcloud.R;

public class SelectOptionsDialogFragment extends DialogFragment {
    private SelectionDialogCallback selectionDialogCallback;

    public interface SelectionDialogCallback {
        void selectionChanged(SelectionMode selectMode);
    }

    public enum SelectionMode {
        SELECT_ALL,
        SELECT_IDENTIFIED,
        UNSELECT_ALL
    }

    /**
     * Maps the checked radio button id to a mode. An id outside the three cases, such as the -1
     * that clearCheck produces, skips the callback but still reaches dismiss.
     */
    private void onSelectionOptionChecked(RadioGroup rg, int checkedId) {

        switch (checkedId) {
            case R.id.rb_selectall:
                selectionDialogCallback.selectionChanged(SelectionMode.SELECT_ALL);
                break;
            case R.id.rb_select_identified:
                selectionDialogCallback.selectionChanged(SelectionMode.SELECT_IDENTIFIED);
                break;
            case R.id.rb_unselect_all:
                selectionDialogCallback.selectionChanged(SelectionMode.UNSELECT_ALL);
                break;
        }

        // Closes the dialog after any change, so each opening can report at most one mode.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getDialog() is used directly, so this fragment works only when shown as a dialog.
        getDialog().setTitle(R.string.selection_options);
        View view = inflater.inflate(R.layout.dialog_select_options, container, false);

        RadioGroup rgSelectOptions = view.findViewById(R.id.rg_selection_option);

        // Only changes in the checked button fire the listener, so tapping the button that is
        // already checked reports nothing.
        rgSelectOptions.setOnCheckedChangeListener((RadioGroup rg, int checkedId) -> onSelectionOptionChecked(rg, checkedId));

        return view;
    }

    public void setSelectionDialogCallback(SelectionDialogCallback selectionDialogCallback) {
        this.selectionDialogCallback = selectionDialogCallback;
    }
}
