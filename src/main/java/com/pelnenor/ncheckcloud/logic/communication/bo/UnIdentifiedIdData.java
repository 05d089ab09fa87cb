/*
 * Holds one data item attached to an unidentified event log entry: its subtype, the source
 * peripheral both as an object and as an id, and raw and template byte arrays.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class UnIdentifiedIdData {

    private Long dataId;

    private IdDataSubType idDataSubType;

    private Peripheral peripheral;

    /**
     * Starts at -1 rather than null, unlike the other Long ids, so an unset peripheral reads as
     * -1. Nothing here keeps it in step with the peripheral field.
     */
    private Long peripheralId = -1L;

    private byte[] rawData;

    private byte[] templateData;

    /**
     * Links this item to its log entry by id only; no object reference to the entry is kept.
     */
    private Long unIdentifiedEventLogId;

    public Long getDataId() {
        return dataId;
    }

    public IdDataSubType getIdDataSubType() {
        return idDataSubType;
    }

    public Peripheral getPeripheral() {
        return peripheral;
    }

    public Long getPeripheralId() {
        return peripheralId;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public byte[] getTemplateData() {
        return templateData;
    }

    public Long getUnIdentifiedEventLogId() {
        return unIdentifiedEventLogId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public void setIdDataSubType(IdDataSubType idDataSubType) {
        this.idDataSubType = idDataSubType;
    }

    public void setPeripheral(Peripheral peripheral) {
        this.peripheral = peripheral;
    }

    public void setPeripheralId(Long peripheralId) {
        this.peripheralId = peripheralId;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setTemplateData(byte[] templateData) {
        this.templateData = templateData;
    }

    public void setUnIdentifiedEventLogId(Long unIdentifiedEventLogId) {
        this.unIdentifiedEventLogId = unIdentifiedEventLogId;
    }
}
