/*
 * Holds a response kind with a last-update time and prints both as one line of text.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

import java.util.Date;

public class Response {

    private long lastUpdate;
    private ResponseType responseType;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public ResponseType getResponseType() {
        return responseType;
    }




    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }



    @Override
    public String toString() {
        // Date reads lastUpdate as milliseconds since the epoch. responseType must be set because
        // name() is called on it directly; the output is, for example, USER, two spaces, then the
        // date.
        return (responseType.name() + "  " + new Date(lastUpdate));
    }

    public enum ResponseType {
        DEVICE, USER, USER_STATUS
    }
}
