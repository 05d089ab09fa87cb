/*
 * Holds one stored customer setting: an id, a key from CustomerSettings, its value as text, the
 * owning Customer, and created and modified timestamps kept as strings. Nothing here parses the
 * value, so callers convert settingsValue to whatever type the key needs.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class Settings {

    /**
     * Boxed, so it stays null until assigned.
     */
    private Long settingsId;

    private CustomerSettings settingsKey;

    private String settingsValue;

    private Customer customer;

    private String createdAt;
    private String modifiedAt;

    public String getCreatedAt() {
        return createdAt;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public Long getSettingsId() {
        return settingsId;
    }

    public CustomerSettings getSettingsKey() {
        return settingsKey;
    }

    public String getSettingsValue() {
        return settingsValue;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setSettingsId(Long settingsId) {
        this.settingsId = settingsId;
    }

    public void setSettingsKey(CustomerSettings settingsKey) {
        this.settingsKey = settingsKey;
    }

    public void setSettingsValue(String settingsValue) {
        this.settingsValue = settingsValue;
    }


    /**
     * Has only four keys, each named like a constant in SettingsKey, which supplies the default
     * values for those names.
     */
    public enum CustomerSettings {
        DAY_START_TIME, WEEK_START_DAY, MONTH_START_DATE, RESULT_DIALOG_TIMEOUT
    }
}
