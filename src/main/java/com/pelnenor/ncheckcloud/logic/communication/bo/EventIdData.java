/*
 * Holds one piece of identification data captured for an event: an id, an IdDataSubType, the
 * Peripheral that produced it, and two byte arrays for raw and template data. Getters and setters
 * pass the arrays by reference without copying them.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class EventIdData {
	private Long dataId;
	private IdDataSubType idDataSubType;
	private Peripheral peripheral;
	private byte[] rawData;
	private byte[] templateData;

	public Long getDataId() {
		return dataId;
	}

	public IdDataSubType getIdDataSubType() {
		return idDataSubType;
	}

	public Peripheral getPeripheral() {
		return peripheral;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public byte[] getTemplateData() {
		return templateData;
	}

	public void setDataId(final Long dataId) {
		this.dataId = dataId;
	}

	public void setIdDataSubType(final IdDataSubType idDataSubType) {
		this.idDataSubType = idDataSubType;
	}

	public void setPeripheral(final Peripheral peripheral) {
		this.peripheral = peripheral;
	}

	public void setRawData(final byte[] rawData) {
		this.rawData = rawData;
	}

	public void setTemplateData(final byte[] templateData) {
		this.templateData = templateData;
	}
}
