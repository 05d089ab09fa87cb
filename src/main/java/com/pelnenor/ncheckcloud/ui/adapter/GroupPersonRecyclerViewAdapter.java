/*
 * Lists the session's group persons with name, email, face thumbnail and a record checkbox, and
 * narrows them by name search and by an identified or unidentified mode. The full list comes from
 * MultifaceSession at construction, and the Filter swaps in filteredPersons, which drives both
 * count and bind. Each bind resets every recycled view, then hides rows that don't fit showMode by
 * collapsing them rather than removing them. Checkbox changes update the person's recording mark
 * and go to CheckedStatechangedListener, row clicks go to OnSelectionListener, and the edit link
 * goes to Callback for manual face selection.
 */
package com.pelnenor.ncheckcloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.Person;
import com.pelnenor.ncheckcloud.logic.communication.bo.SettingsKey;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

import java.util.ArrayList;
import java.util.List;

public class GroupPersonRecyclerViewAdapter extends RecyclerView.Adapter<GroupPersonRecyclerViewAdapter.ViewHolder>
		implements Filterable {
	private final CheckedStatechangedListener checkedStatechangedListener;
	private final OnSelectionListener onSelectionListener;
	/**
	 * Unfiltered list taken from the session; every search runs against this list, so an earlier
	 * search never narrows a later one.
	 */
	private final List<GroupPerson> groupPersons;
	/**
	 * Starts as the same list object as groupPersons and is replaced only in publishResults.
	 */
	private List<GroupPerson> filteredPersons;
	private LinearLayout.LayoutParams layoutParams;
	private final Context context;
	private Callback callback;
	private OptionMode showMode = OptionMode.SHOW_ALL;

	public GroupPersonRecyclerViewAdapter(Context context, CheckedStatechangedListener checkedStatechangedListener,
										  OnSelectionListener onSelectionListener) {
		groupPersons = MultifaceSession.getGroupPersons();
		filteredPersons = groupPersons;
		this.checkedStatechangedListener = checkedStatechangedListener;
		this.onSelectionListener = onSelectionListener;
		this.context = context;
		this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Full width with zero height lets a hidden row take no space while still counting in
		// getItemCount.
		this.layoutParams.height = 0;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Does not notify the adapter, so the new mode only appears on rows bound after it is set.
	 */
	public void setShowMode(OptionMode showMode) {
		this.showMode = showMode;
	}
	/**
	 * Acts only when the checkbox differs from the person's mark. On a rebind the previous
	 * listener is still attached when setChecked runs, but holder.mItem already holds the new
	 * person and the box is set to that person's mark, so the guard sees no difference and neither
	 * the mark nor the listener is touched.
	 */
	private void onRecordCheckChanged(final ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
		if ((holder.mItem.isMarkedForRecording() == true && isChecked == false)
				|| (holder.mItem.isMarkedForRecording() == false && isChecked == true)) {
			holder.mItem.setMarkedForRecording(isChecked);

			if (checkedStatechangedListener != null) {
				checkedStatechangedListener.checkedStateChanged(holder.mItem, isChecked);
			}
		}

	}

	private void onItemClicked(ViewHolder holder, View v) {
		onSelectionListener.onItemSelected(holder.mItem);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Matching is case-insensitive: a constraint "AN" becomes "an" and matches any
				// first or last name containing those letters in any case.
				String charString = constraint.toString().toLowerCase();
				List<GroupPerson> filtered;

				// An empty query restores the full list object itself, not a filtered copy.
				if (charString.isEmpty()) {
					filtered = groupPersons;
				} else {

					List<GroupPerson> filteredList = new ArrayList<>();
					for (GroupPerson row : groupPersons) {

						if (row.getPerson().getFirstName().toLowerCase().contains(charString)
								|| row.getPerson().getLastName().toLowerCase().contains(charString)) {
							filteredList.add(row);
						}
					}

					filtered = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = filtered;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The list is assigned only here, because performFiltering runs off the main
				// thread and only publishResults should drive the refresh.
				filteredPersons = (List<GroupPerson>) results.values;
				notifyDataSetChanged();
			}
		};
	}



	@Override
	public int getItemCount() {
		return filteredPersons.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.mItem = filteredPersons.get(position);
		Person person = holder.mItem.getPerson();
		holder.mNameView.setText(
				context.getString(R.string.full_name_string, person.getFirstName(), person.getLastName()));

		holder.mEmail.setText(person.getEmail());

		// A recycled holder may carry an enabled edit link from an earlier person, so the link is
		// first reset to disabled gray and only re-enabled below.
		holder.mEdit.setVisibility(View.VISIBLE);
		holder.mEdit.setEnabled(false);
		holder.mEdit.setTextColor(context.getResources().getColor(R.color.dark_gray));

		if (holder.mItem.isIdentified() && holder.mItem.getIdentifiedImage() != null) {
			holder.mThumbnailView.setImageBitmap(holder.mItem.getIdentifiedImage());
		} else {
			holder.mThumbnailView.setImageResource(R.drawable.person);

			// The setting is read as a string; only "true" in any case enables manual selection,
			// and a missing value counts as false.
			if(Boolean.valueOf(DeviceSettings.getDeviceSetting(SettingsKey.MANUAL_FACE_SELECTION))) {
				holder.mEdit.setEnabled(true);
				holder.mEdit.setTextColor(context.getResources().getColor(R.color.colorInUse));

				holder.mEdit.setOnClickListener(v -> {
					// The click reaches the callback only while the session still has unidentified
					// faces to assign.
					if (MultifaceSession.getCurrentUnIdentificationFaces().size() > 0) {
						callback.faceClicked(holder.mItem);
					}
				});
			}
		}
		if (holder.mItem.isIdentified()) {
			holder.mCheckMarked.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckMarked.setVisibility(View.INVISIBLE);

		}
		// Persons already recorded are grayed out and their checkbox is locked, though it still
		// shows their recording mark.
		if (holder.mItem.isEventRecorded()) {

			holder.mView.setBackgroundResource(R.color.light_gray);
			holder.mCheckMarked.setEnabled(false);
		} else {
			holder.mView.setBackgroundResource(android.R.color.transparent);
			holder.mCheckMarked.setEnabled(true);
		}

		holder.mCheckMarked.setChecked(holder.mItem.isMarkedForRecording());
		holder.mCheckMarked.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onRecordCheckChanged(holder, buttonView, isChecked);
		});

		holder.mView.setOnClickListener(v -> onItemClicked(holder, v));


		// Rows not matching the current mode are hidden and collapsed to zero height
		switch(this.showMode){
			case SHOW_ALL:
				break;
			// With SHOW_IDENTIFIED, an unidentified person gets GONE and zero height and the
			// method returns early; an identified person falls through to the restore below.
			case SHOW_IDENTIFIED:
				if(holder.mItem.isIdentified())
					break;
				holder.mView.setVisibility(View.GONE);
				holder.mView.setLayoutParams(layoutParams);
				return;
			case SHOW_UN_IDENTIFIED:
				if(!holder.mItem.isIdentified())
					break;
				holder.mView.setVisibility(View.GONE);
				holder.mView.setLayoutParams(layoutParams);
				return;
		}
		// Restores the params captured at inflation, because a recycled holder may still carry the
		// zero-height params from a hidden row.
		holder.mView.setLayoutParams(holder.shownParams);
		holder.mView.setVisibility(View.VISIBLE);

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_person, parent, false);
		return new ViewHolder(view);
	}

	public interface CheckedStatechangedListener {
		public void checkedStateChanged(GroupPerson person, boolean state);
	}

	public interface OnSelectionListener {

		public void onItemSelected(GroupPerson person);

	}

	public interface Callback {
		void faceClicked(GroupPerson item);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		final View mView;
		final ImageView mThumbnailView;
		final TextView mNameView;
		final TextView mEmail;
		final CheckBox mCheckMarked;
		final TextView mEdit;
		/**
		 * Layout params as inflated, kept to undo the zero-height collapse when the holder is
		 * reused.
		 */
		final ViewGroup.LayoutParams shownParams;
		GroupPerson mItem;

		ViewHolder(View view) {
			super(view);
			mView = view;
			mThumbnailView = view.findViewById(R.id.img_face);
			mNameView = view.findViewById(R.id.txt_name);
			mEmail = view.findViewById(R.id.txt_email);
			mCheckMarked = view.findViewById(R.id.chk_record);
			mEdit = view.findViewById(R.id.txt_Edit);
			shownParams = view.getLayoutParams();

		}

	}

	public enum OptionMode{
		SHOW_ALL,
		SHOW_IDENTIFIED,
		SHOW_UN_IDENTIFIED
	}
}
