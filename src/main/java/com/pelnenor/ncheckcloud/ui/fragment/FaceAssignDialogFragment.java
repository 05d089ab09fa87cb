/*
 * Lets the user choose which unidentified face in the current multi-face session belongs to one
 * GroupPerson. The list reads the faces, the image and the face-to-person map straight from
 * MultifaceSession. Tapping a row frees the faces mapped to the person, frees whichever person
 * held the tapped face, links face and person, and reports the face through the Callback.
 * setGroupPerson and setCallback must be called before a row is tapped.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.IdentifiedPersonView;
import com.pelnenor.ncheckcloud.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaceAssignDialogFragment extends DialogFragment {
	private GroupPerson groupPerson;
	private Callback callback;
	private Bitmap groupImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.assign_face));

		View view = inflater.inflate(R.layout.dialogfragment_assign_face, container, false);

		RecyclerView recyclerView = view.findViewById(R.id.recycle_persons);

		recyclerView.setAdapter(new SelectPersonRecycleViewAdapter());

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		// Sizes the window to 90% of screen width and 60% of height, truncated to pixels; a 1080
		// by 1920 screen gives 972 by 1152.
		window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
				(int) (getResources().getDisplayMetrics().heightPixels * 0.6));
		window.setGravity(Gravity.CENTER);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setGroupPerson(GroupPerson groupPerson) {
		this.groupPerson = groupPerson;
	}

	public class SelectPersonRecycleViewAdapter extends RecyclerView.Adapter<SelectPersonRecycleViewAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_group_unidentified_person, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			// The position indexes the same session list whose size getItemCount returns, so both
			// must stay in step.
			holder.mItem = MultifaceSession.getCurrentUnIdentificationFaces().get(position);
			// The face is cut from the session image by the item's bounds; this bitmap later
			// becomes the person's identified image.
			Bitmap unidentifiedFace = BitmapUtil.cropFace(MultifaceSession.getCurrentImage(), holder.mItem.getTop(), holder.mItem.getBottom(), holder.mItem.getRight(), holder.mItem.getLeft());
			holder.mUnIdentifiedPerson.setImageBitmap(unidentifiedFace);
			// The unassigned label is set first and overridden for assigned faces, so a reused
			// holder never keeps the previous row's state.
			holder.mAvailability.setText(R.string.unassigned_face);
			holder.mAvailability.setTextColor(Color.GREEN);
			if (holder.mItem.isAssigned()) {
				holder.mAvailability.setText(R.string.assigned_face);
				holder.mAvailability.setTextColor(Color.RED);
			}

			// Assigned faces can also be tapped; assignment then moves the face away from its
			// current person.
			holder.mView.setOnClickListener(view -> assignPerson(holder, unidentifiedFace, view));
		}

		private void assignPerson(ViewHolder holder, Bitmap unidentifiedFace, View view) {
			// Faces mapped to this person are collected first and updated in a second loop so the
			// map is not written while its entry set is iterated; they keep their keys with null
			// values.
			List<IdentifiedPersonView> list = new ArrayList<>();
			Set<Map.Entry<IdentifiedPersonView, GroupPerson>> personSet = MultifaceSession.getCurrentIdentificationMap().entrySet();
			for (Map.Entry<IdentifiedPersonView, GroupPerson> identifiedPersonViewGroupPersonEntry : personSet) {
				if (groupPerson.equals(identifiedPersonViewGroupPersonEntry.getValue())) {
					list.add(identifiedPersonViewGroupPersonEntry.getKey());
				}

			}
			for (IdentifiedPersonView identifiedPersonView : list) {
				MultifaceSession.getCurrentIdentificationMap().put(identifiedPersonView, null);
				identifiedPersonView.setAssigned(false);
			}

			// The face's current owner, if any, loses its identified flag, recording mark and
			// image before the face is given to this person.
			GroupPerson oldGroupPerson = MultifaceSession.getCurrentIdentificationMap().get(holder.mItem);
			if (oldGroupPerson != null) {
				oldGroupPerson.setIdentified(false);
				oldGroupPerson.setMarkedForRecording(false);
				oldGroupPerson.setIdentifiedImage(null);
				holder.mItem.setAssigned(false);
			}

			// Copies the face's score and bounds to the person, passing them as top, bottom, left,
			// right.
			groupPerson.setIdentified(holder.mItem.getScore(), holder.mItem.getTop(), holder.mItem.getBottom(), holder.mItem.getLeft(), holder.mItem.getRight());
			groupPerson.setIdentifiedImage(unidentifiedFace);
			holder.mItem.setPerson(groupPerson.getPerson());
			holder.mItem.setAssigned(true);
			MultifaceSession.getCurrentIdentificationMap().put(holder.mItem, groupPerson);

			// The identified flag and recording mark are set after the map update; callback must
			// be non-null by here, and it fires once both objects and the map agree.
			groupPerson.setIdentifiedImage(unidentifiedFace);
			groupPerson.setIdentified(true);
			groupPerson.setMarkedForRecording(true);
			callback.personAssigned(holder.mItem);
		}

		@Override
		public int getItemCount() {
			// Read from the session on every call, so the count follows changes made elsewhere to
			// that list.
			return MultifaceSession.getCurrentUnIdentificationFaces().size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			final View mView;
			final ImageView mUnIdentifiedPerson;
			final TextView mAvailability;
			/**
			 * The face bound to this row, replaced on each bind and read by the click handler.
			 */
			IdentifiedPersonView mItem;

			ViewHolder(View view) {
				super(view);
				mView = view;
				mUnIdentifiedPerson = view.findViewById(R.id.img_unidentified_face);
				mAvailability = view.findViewById(R.id.txt_availability);
			}
		}
	}

	public interface Callback {
		void personAssigned(IdentifiedPersonView view);
	}
}
