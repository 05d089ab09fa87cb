/*
 * Shows a list of camera resolutions in a dialog with one entry marked as selected, handing picks
 * to a ResolutionAdapter.CameraResolutionSelection listener. setCameraResolutions must be called
 * before the view is created; the adapter gets the list, selection and listener as they stand at
 * that moment.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CameraResolution;
import com.pelnenor.ncheckcloud.ui.adapter.ResolutionAdapter;

import java.util.List;

public class CameraResolutionDialogFragment extends DialogFragment {

	private List<CameraResolution> resolutions;
	private ResolutionAdapter.CameraResolutionSelection listener;
	/**
	 * Passed unchanged to the adapter as the entry shown as selected.
	 */
	private int selection;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.select_camera_resolution));
		View resolutionView = inflater.inflate(R.layout.fragment_camera_resolution, container, false);
		RecyclerView resolutionList = resolutionView.findViewById(R.id.list);
		Context context = resolutionView.getContext();
		resolutionList.setLayoutManager(new LinearLayoutManager(context));
		// The fields are not saved in the bundle, so a dialog recreated without them closes.
		if (resolutions == null) {
			dismiss();
			return resolutionView;
		}
		resolutionList.setAdapter(new ResolutionAdapter(resolutions, selection, listener));
		return resolutionView;
	}

	/**
	 * Only stores the values; a call after the view exists does not update the list already shown.
	 */
	public void setCameraResolutions(List<CameraResolution> resolutions, int selection, ResolutionAdapter.CameraResolutionSelection cameraResolutionSelection) {
		this.resolutions = resolutions;
		this.selection = selection;
		this.listener = cameraResolutionSelection;
	}
}
