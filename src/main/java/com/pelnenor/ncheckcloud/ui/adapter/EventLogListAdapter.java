/*
 * Shows each Eventlog entry as one row with its date, its time followed by the time zone, and a
 * check-in or check-out label. onCreateViewHolder inflates item_eventlog, and the ViewHolder looks
 * up the three text views once. onBindViewHolder then fills those views for each position from the
 * list.
 */
package com.pelnenor.ncheckcloud.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.Eventlog;
import com.pelnenor.ncheckcloud.util.DateUtil;

import java.util.Date;
import java.util.List;

public class EventLogListAdapter extends RecyclerView.Adapter<EventLogListAdapter.ViewHolder> {
	private static final String LOG_TAG = "EventLogListAdapter";
	
	/**
	 * This is the caller's own list, not a copy, so the adapter must be notified after the caller
	 * changes it.
	 */
	private final List<Eventlog> mValues;
	private long selectedItem = -1;

	
	public EventLogListAdapter(List<Eventlog> items) {
		mValues = items;
	}
	


	
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		
		holder.mItem = mValues.get(position);
		// One Date feeds both fields, so the date and time shown always come from the same
		// instant.
		Date date  = mValues.get(position).getEventTimeWithTimezone();
		holder.txtEventDate.setText(DateUtil.YMD_FORMAT.format(date));
		// The formatted time and the zone text are joined by three spaces.
		holder.txtEventTime.setText(DateUtil.HMS_FORMAT.format(date)+"   " + mValues.get(position).getTimeZone());
		
		// Every event type other than CHECKIN is labelled as check-out.
		if(mValues.get(position).getEventType() == EventType.CHECKIN){
			holder.txtEvent.setText(holder.mView.getContext().getString(R.string.Check_in));
		}else{
			holder.txtEvent.setText(holder.mView.getContext().getString(R.string.Check_out));
		}
		
	}
	
	
	

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eventlog, parent, false);
		return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		private TextView txtEventTime, txtEventDate,txtEvent;
		private Eventlog mItem;
		

		public ViewHolder(View view) {
			super(view);
			mView = view;
			txtEventTime = view.findViewById(R.id.txt_time);
			txtEventDate = view.findViewById(R.id.txt_date);
			txtEvent = view.findViewById(R.id.txt_event);
			
		}

		
	}

}
