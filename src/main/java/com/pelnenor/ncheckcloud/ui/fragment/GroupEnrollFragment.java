/*
 * Shows the results of a multi-face attendance attempt as a dialog with one row per person. It
 * reads a person-to-response map that setResponseStatusMap must supply before the list binds. The
 * inner adapter reads that map by position and fills each row with the face, the name, and either
 * the event label on success or a failure reason taken from the response status. The Done button
 * only dismisses the dialog. onStop then resets the multi-face session and finishes the host
 * activity, so stopping this dialog ends the whole screen.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.GroupPerson;
import com.pelnenor.ncheckcloud.logic.MultifaceSession;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventReport;
import com.pelnenor.ncheckcloud.logic.communication.bo.EventType;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.util.DeviceSettings;

import java.util.Map;

public class GroupEnrollFragment extends DialogFragment {

    private GroupEnrollListener listener;
    /**
     * Shared with the adapter, which reads it on every bind and count. It must be non-null before
     * the list lays out, or getItemCount throws.
     */
    private Map<GroupPerson, NCheckResponse<EventReport>> responseStatusMap;
    private static final String LOG_TAG = GroupEnrollFragment.class.getSimpleName();
    public static final String CANCEL_TEXT = "cancel";

    public interface GroupEnrollListener {
        void cancel();
    }

    public void addListener(GroupEnrollListener listener) {
        this.listener = listener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses getDialog() directly, so this fragment must be shown as a dialog.
        getDialog().setTitle(getString(R.string.multi_face_results));
        View view = inflater.inflate(R.layout.dialogfragment_group_enroll, container, false);

        final RecyclerView recyclePersons = view.findViewById(R.id.recycle_persons);
        Button btnDone = view.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal stops the fragment, and onStop then closes the host activity as well.
                dismiss();

            }
        });

        // The activity is passed as the context that getErrorMessage uses for string lookups.
        RecordedPersonRecycleViewAdapter recordedPersonRecycleViewAdapter = new RecordedPersonRecycleViewAdapter(getActivity());
        recyclePersons.setAdapter(recordedPersonRecycleViewAdapter);
        recyclePersons.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // onResume runs after onStart, so this full display size replaces the width and height set
        // in onStart. On a 1080x1920 display the window becomes 1080x1920 and is centred.
        window.setLayout(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, not only after Done, so sending the app to the background also
        // resets the session and finishes the activity.
        MultifaceSession.resetSession();
        getActivity().finish();
    }

    public class RecordedPersonRecycleViewAdapter
            extends RecyclerView.Adapter<RecordedPersonRecycleViewAdapter.ViewHolder> {

        private Context context;
        public RecordedPersonRecycleViewAdapter(Context context) {
            this.context = context;
        }


        /**
         * Maps a failure status to a localized message. SUCCESS breaks out of the switch, and any
         * status not listed falls through to the generic "failed" string. A null status throws
         * NullPointerException, because Java cannot switch on null.
         */
        private String getErrorMessage(NCheckResponseStatus statusCode, Context context) {
            switch (statusCode) {
                case SUCCESS:
                    break;
                case INVALID_CLIENT_TIME:
                    return context.getResources().getString(R.string.check_time_settings);
                case NO_MATCH_FOUND:
                    return context.getResources().getString(R.string.face_not_recognized);
                case ALREADY_CHECKIN:
                    return context.getResources().getString(R.string.already_checkin);
                case ALREADY_CHECKOUT:
                    return context.getResources().getString(R.string.already_checkout);
                case DEVICE_NOT_REGISTERED:
                    return context.getResources().getString(R.string.device_not_registered_check);
                case SOCKET_TIMEOUT:
                    return context.getResources().getString(R.string.cannot_connect);
                case NO_TEMPLATES_AVAILABLE:
                    return context.getResources().getString(R.string.no_faces_available);
                case FAILED_TO_EXTRACT:
                    return context.getResources().getString(R.string.extraction_failed);
                case ATTENDANCE_NOT_ALLOWED:
                    return context.getResources().getString(R.string.user_blocked_using_this_device);
                case CUSTOMER_BLOCKED:
                    return context.getResources().getString(R.string.customer_blocked);
                case TASK_RESTRICTED:
                    return context.getResources().getString(R.string.attendance_time_restricted);
                case LOCATION_RESTRICTED:
                    return context.getResources().getString(R.string.location_restricted);
                case MATCHING_SERVER_ERROR:
                    return context.getResources().getString(R.string.matching_server_error);
                case TASK_NOT_AVAILABLE:
                    return context.getResources().getString(R.string.no_shifts_available);
                case IS_ON_RESTRICTED_LEAVE:
                    return context.getResources().getString(R.string.is_on_restricted_leave);
                case UNKNOWN_ERROR:
                    // In personal registration mode the wording is about verifying; otherwise it
                    // is about identifying.
                    return DeviceSettings.isPersonalRegistration() ?
                            context.getResources().getString(R.string.fail_to_verify) :
                            context.getResources().getString(R.string.fail_to_identify);
            }
            return context.getResources().getString(R.string.failed);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_recorded_person, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Row order is the iteration order of the map's key set. Each bind copies every key
            // into a new array, so with 3 people position 2 is the third key in that order. The
            // order only stays stable while the map is unchanged.
            holder.mPerson = (GroupPerson) responseStatusMap.keySet().toArray()[position];
            // Looks up the report with the same key object, so each row's person and report always
            // come from one map entry.
            holder.report = responseStatusMap.get(holder.mPerson);

            // When there is no identified image, the recycled ImageView is cleared of a previous
            // row's bitmap.
            if (holder.mPerson.getIdentifiedImage() != null) {
                holder.mUnIdentifiedPerson.setImageBitmap(holder.mPerson.getIdentifiedImage());
            } else {
                holder.mUnIdentifiedPerson.setImageDrawable(null);
            }
            // String concatenation turns a null first or last name into the text "null".
            holder.mPersonName.setText(holder.mPerson.getPerson().getFirstName() + " " + holder.mPerson.getPerson().getLastName());

            // On success, only the four known event types set a label. Any other type leaves the
            // label from a recycled row. The failure branch clears the background, so a green or
            // red background from an earlier success row does not stay.
            if (holder.report.getStatusCode() == NCheckResponseStatus.SUCCESS) {


                // CHECKIN is the only success type shown on green; CHECKOUT, UNIDENTIFIED and
                // NOTKNOWN all use red.
                if (holder.report.getReturnValue().getEventLog().getEventType() == EventType.CHECKIN) {
                    holder.mEventType.setText(R.string.Check_in);
                    holder.mEventType.setTextColor(Color.WHITE);
                    holder.mEventType.setBackgroundColor(Color.GREEN);
                } else if (holder.report.getReturnValue().getEventLog().getEventType() == EventType.CHECKOUT) {
                    holder.mEventType.setText(R.string.Check_out);
                    holder.mEventType.setBackgroundColor(Color.RED);
                    holder.mEventType.setTextColor(Color.WHITE);

                } else if (holder.report.getReturnValue().getEventLog().getEventType() == EventType.UNIDENTIFIED) {
                    holder.mEventType.setText(R.string.unidentified);
                    holder.mEventType.setBackgroundColor(Color.RED);
                    holder.mEventType.setTextColor(Color.WHITE);
                } else if (holder.report.getReturnValue().getEventLog().getEventType() == EventType.NOTKNOWN) {
                    holder.mEventType.setText(R.string.not_known);
                    holder.mEventType.setBackgroundColor(Color.RED);
                    holder.mEventType.setTextColor(Color.WHITE);
                }

                // Hides the reason view, which a recycled failure row may have left visible.
                holder.mFailedReason.setVisibility(View.GONE);

            } else {
                holder.mEventType.setText(R.string.failed);
                holder.mEventType.setTextColor(Color.RED);
                holder.mEventType.setBackgroundColor(Color.TRANSPARENT);

                holder.mFailedReason.setVisibility(View.VISIBLE);
                // The reason comes from getErrorMessage, which turns the status into a localized
                // string.
                holder.mFailedReason.setText(getErrorMessage(holder.report.getStatusCode(), context));

            }

        }

        @Override
        public int getItemCount() {
            return responseStatusMap.size();
        }

        /**
         * Caches the four row views once per inflated item. mPerson and report are overwritten on
         * each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            final View mView;
            final ImageView mUnIdentifiedPerson;
            final TextView mPersonName;
            final TextView mEventType;
            final TextView mFailedReason;

            GroupPerson mPerson;
            NCheckResponse<EventReport> report;

            ViewHolder(View view) {
                super(view);

                mView = view;

                mUnIdentifiedPerson = view.findViewById(R.id.img_recorded_face);
                mPersonName = view.findViewById(R.id.txt_name);
                mEventType = view.findViewById(R.id.txt_event_type);
                mFailedReason = view.findViewById(R.id.txt_failed_reason);
            }
        }
    }

    /**
     * Keeps the caller's map reference, not a copy, so later changes to that map show up on the
     * next bind.
     */
    public void setResponseStatusMap(Map<GroupPerson, NCheckResponse<EventReport>> responseStatusMap) {
        this.responseStatusMap = responseStatusMap;
    }
}
