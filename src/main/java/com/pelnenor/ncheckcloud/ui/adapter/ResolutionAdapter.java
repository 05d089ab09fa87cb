package com.pelnenor.ncheckcloud.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.CameraResolution;

import java.util.List;

/**
 * Lists camera resolutions as radio rows. The row at index selectedValue is checked.
 */
public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder> {
	


	private List<CameraResolution> items;
	private int selectedValue;
	private CameraResolutionSelection listener;
	
	public interface CameraResolutionSelection{
		public void resolutionSelected(CameraResolution resolution);
	}

	/**
	 * selectedValue is a list index, not a resolution value. An index outside the list leaves
	 * every row unchecked.
	 */
	public ResolutionAdapter(List<CameraResolution> items, int selectedValue, CameraResolutionSelection listener) {
		this.items = items;
		this.selectedValue = selectedValue;
		this.listener = listener;
	}

	/**
	 * The listener is told only when a row is checked, not when one is unchecked.
	 */
	private void onResolutionChecked(CameraResolution resolution,CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			listener.resolutionSelected(resolution);
		}
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final CameraResolution resolution = items.get(position);
		holder.mItem = resolution;
		
		holder.txtResolution.setText(holder.mItem.getResolutionText());
		holder.txtAspectRatio.setText(holder.mItem.getAspectRatio());
		
		// selectedValue is never updated inside this adapter, so a rebind checks the original row
		// again unless the adapter is rebuilt.
		// The previous row's listener is dropped and the new one attached after setChecked, so
		// binding a recycled holder does not notify.
		holder.selectButton.setOnCheckedChangeListener(null);
		holder.selectButton.setChecked(position == selectedValue);
		holder.selectButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onResolutionChecked(resolution, buttonView, isChecked);
        });
		
	}



	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resolution, parent, false);
		return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		private TextView txtResolution,txtAspectRatio;
		private RadioButton selectButton;
		private CameraResolution mItem;


		public ViewHolder(View view) {
			super(view);
			mView = view;
			txtResolution = view.findViewById(R.id.text_resolution);
			txtAspectRatio = view.findViewById(R.id.text_aspect_ratio);
			selectButton = view.findViewById(R.id.radioButton);
			
			
		}

		
	}

}
