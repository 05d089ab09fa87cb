/*
 * Holds one customer's user group, identified by its group code for equality, hashing and display.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class UserGroup {

    private String createdAt;
    private Customer customer;
    private String description;
    private String groupCode;
    private Long groupId;

    private String modifiedAt;

    @Override
    public boolean equals(Object obj) {
        // Equality looks at groupCode alone, so two groups with different groupId but the same
        // code are equal. The argument's code is dereferenced, so it must be non-null.
        if (obj instanceof UserGroup) {
            return ((UserGroup) obj).getGroupCode().equals(this.groupCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only groupCode, with 0 for a null code, so equal groups behave
        // alike as HashSet members or HashMap keys.
        return groupCode == null ? 0 : groupCode.hashCode();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public Long getGroupId() {
        return groupId;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    @Override
    public String toString() {
        // Returns groupCode, which is null until it is set.
        return groupCode;
    }
}
