/*
 * Plain holder describing the service a client talks to: its database id, the minimum client
 * version, the server OS and version, and one of three ServiceType values.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class ServiceInfo {


    private String databaseID;
    /**
     * Kept as a String, so any version comparison is left to the caller.
     */
    private String minClientVersion;

    private String serverOS;
    private String serverVersion;
    private ServiceType serviceType;

    public String getDatabaseID() {
        return databaseID;
    }

    public String getMinClientVersion() {
        return minClientVersion;
    }

    public String getServerOS() {
        return serverOS;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setDatabaseID(String databaseID) {
        this.databaseID = databaseID;
    }

    public void setMinClientVersion(String minClientVersion) {
        this.minClientVersion = minClientVersion;
    }

    public void setServerOS(String serverOS) {
        this.serverOS = serverOS;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * The constant names are in mixed case, so name() yields Cloud, Onpremises or Standalone
     * exactly as written here.
     */
    public enum ServiceType {
        Cloud, Onpremises, Standalone
    }
}
