/*
 * Outcomes of a check event: a new check-in or check-out, or one already recorded.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public enum UserEvent {
    CHECK_IN,CHECK_OUT,ALREADY_CHECK_IN,ALREADY_CHECK_OUT
}
