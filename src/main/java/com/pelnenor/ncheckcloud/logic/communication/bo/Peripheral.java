/*
 * Mutable record for one peripheral, holding an id, an IdDataSubType kind, a name, a code, a
 * linked PeripheralConfiguration and connected and blocked flags read and written through getters
 * and setters.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class Peripheral {

    private Long peripheralId;
    /**
     * Typed as IdDataSubType, so getIdType() on this value yields its ID, BIOMETRIC or SECRET
     * category.
     */
    private IdDataSubType peripheralType;
    private String peripheralName;
    private String peripheralCode;
    /**
     * Stored and returned by reference, so changes made through getPeripheralConfiguration() alter
     * the object this peripheral holds.
     */
    private PeripheralConfiguration peripheralConfiguration;
    /**
     * Starts true, so a newly built peripheral reports connected until setConnected(false) is
     * called.
     */
    private boolean connected = true;
    /**
     * Starts false, so isBlocked() is false until setBlocked(true) is called.
     */
    private boolean blocked = false;
    private boolean peripheralTypeEditable = false;

    public String getPeripheralCode() {
        return peripheralCode;
    }

    public PeripheralConfiguration getPeripheralConfiguration() {
        return peripheralConfiguration;
    }

    public Long getPeripheralId() {
        return peripheralId;
    }

    public String getPeripheralName() {
        return peripheralName;
    }

    public IdDataSubType getPeripheralType() {
        return peripheralType;
    }



    public boolean isBlocked() {
        return blocked;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setPeripheralCode(String peripheralCode) {
        this.peripheralCode = peripheralCode;
    }

    public void setPeripheralConfiguration(PeripheralConfiguration peripheralConfiguration) {
        this.peripheralConfiguration = peripheralConfiguration;
    }

    public void setPeripheralId(Long peripheralId) {
        this.peripheralId = peripheralId;
    }

    public void setPeripheralName(String peripheralName) {
        this.peripheralName = peripheralName;
    }

    public void setPeripheralType(IdDataSubType peripheralType) {
        this.peripheralType = peripheralType;
    }

}
