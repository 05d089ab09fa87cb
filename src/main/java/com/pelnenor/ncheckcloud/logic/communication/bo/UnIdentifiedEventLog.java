/*
 * Serves only as a namespace for ErrorEventType, the list of outcome codes below. The class itself
 * holds no state.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class UnIdentifiedEventLog {


    public enum ErrorEventType {

        UNIDENTIFIED,
        LOCATION_RESTRICTED,
        NO_TEMPLATES_AVAILABLE,
        TASK_NOT_AVAILABLE,
        FAILED_TO_EXTRACT,
        UNSUPPORTED_MODALITY, ERROR

    }
}
