package com.pelnenor.ncheckcloud.logic.communication.bo;

/**
 * Task or shift definition. The Long fields are nullable, and null means the value has not been
 * set. This class enforces no ordering between start and end values; callers must not assume
 * checkinStart <= checkinEnd or otStart <= otEnd.
 */
public class Task {

    private Long checkinStart;
    private Long checkinEnd;
    private Long checkoutStart;
    private Long checkoutEnd;

    /**
     * When these are false the matching check-in or check-out window presumably does not limit
     * events; no check is made here.
     */
    private boolean restrictCheckin;
    private boolean restrictCheckout;

    /**
     * redLine is paired with redlineEnabled, maxOT with limitOT, and otStart/otEnd with
     * restrictOT. The boolean decides whether the value is used, so a non-null value with its flag
     * false stays stored but inactive.
     */
    private Long redLine;
    private boolean redlineEnabled;

    private Long maxOT;
    private boolean limitOT;

    private Long otStart;

    private Long otEnd;

    private boolean restrictOT;

    private Long workHours;


    /**
     * startTimeSeconds and endTimeSeconds are seconds, as their names state; this class does no
     * conversion.
     */
    private Long startTimeSeconds;

    private Long endTimeSeconds;
    private String createdAt;
    private String description;
    private boolean isDeleted;
    private String modifiedAt;
    private String name;

    /**
     * taskId is a primitive, so an unset Task reports 0.
     */
    private long taskId;

    /**
     * @return the checkinStart
     */
    public Long getCheckinStart() {
        return checkinStart;
    }

    /**
     * @param checkinStart the checkinStart to set
     */
    public void setCheckinStart(Long checkinStart) {
        this.checkinStart = checkinStart;
    }

    /**
     * @return the checkinEnd
     */
    public Long getCheckinEnd() {
        return checkinEnd;
    }

    /**
     * @param checkinEnd the checkinEnd to set
     */
    public void setCheckinEnd(Long checkinEnd) {
        this.checkinEnd = checkinEnd;
    }

    /**
     * @return the checkoutStart
     */
    public Long getCheckoutStart() {
        return checkoutStart;
    }

    /**
     * @param checkoutStart the checkoutStart to set
     */
    public void setCheckoutStart(Long checkoutStart) {
        this.checkoutStart = checkoutStart;
    }

    /**
     * @return the checkoutEnd
     */
    public Long getCheckoutEnd() {
        return checkoutEnd;
    }

    /**
     * @param checkoutEnd the checkoutEnd to set
     */
    public void setCheckoutEnd(Long checkoutEnd) {
        this.checkoutEnd = checkoutEnd;
    }

    /**
     * @return the restrictCheckin
     */
    public boolean isRestrictCheckin() {
        return restrictCheckin;
    }

    /**
     * @param restrictCheckin the restrictCheckin to set
     */
    public void setRestrictCheckin(boolean restrictCheckin) {
        this.restrictCheckin = restrictCheckin;
    }

    /**
     * @return the restrictCheckout
     */
    public boolean isRestrictCheckout() {
        return restrictCheckout;
    }

    /**
     * @param restrictCheckout the restrictCheckout to set
     */
    public void setRestrictCheckout(boolean restrictCheckout) {
        this.restrictCheckout = restrictCheckout;
    }

    /**
     * @return the redLine
     */
    public Long getRedLine() {
        return redLine;
    }

    /**
     * @param redLine the redLine to set
     */
    public void setRedLine(Long redLine) {
        this.redLine = redLine;
    }

    /**
     * @return the redlineEnabled
     */
    public boolean isRedlineEnabled() {
        return redlineEnabled;
    }

    /**
     * @param redlineEnabled the redlineEnabled to set
     */
    public void setRedlineEnabled(boolean redlineEnabled) {
        this.redlineEnabled = redlineEnabled;
    }

    /**
     * @return the maxOT
     */
    public Long getMaxOT() {
        return maxOT;
    }

    /**
     * @param maxOT the maxOT to set
     */
    public void setMaxOT(Long maxOT) {
        this.maxOT = maxOT;
    }

    /**
     * @return the limitOT
     */
    public boolean isLimitOT() {
        return limitOT;
    }

    /**
     * @param limitOT the limitOT to set
     */
    public void setLimitOT(boolean limitOT) {
        this.limitOT = limitOT;
    }

    /**
     * @return the otStart
     */
    public Long getOtStart() {
        return otStart;
    }

    /**
     * @param otStart the otStart to set
     */
    public void setOtStart(Long otStart) {
        this.otStart = otStart;
    }

    /**
     * @return the otEnd
     */
    public Long getOtEnd() {
        return otEnd;
    }

    /**
     * @param otEnd the otEnd to set
     */
    public void setOtEnd(Long otEnd) {
        this.otEnd = otEnd;
    }


    /**
     * @return the workHours
     */
    public Long getWorkHours() {
        return workHours;
    }

    /**
     * @param workHours the workHours to set
     */
    public void setWorkHours(Long workHours) {
        this.workHours = workHours;
    }

    /**
     * @return the restrictOT
     */
    public boolean isRestrictOT() {
        return restrictOT;
    }

    /**
     * @param restrictOT the restrictOT to set
     */
    public void setRestrictOT(boolean restrictOT) {
        this.restrictOT = restrictOT;
    }

    public Long getStartTimeSeconds() {
        return startTimeSeconds;
    }

    public void setStartTimeSeconds(Long startTimeSeconds) {
        this.startTimeSeconds = startTimeSeconds;
    }

    public Long getEndTimeSeconds() {
        return endTimeSeconds;
    }

    public void setEndTimeSeconds(Long endTimeSeconds) {
        this.endTimeSeconds = endTimeSeconds;
    }


    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getName() {
        return name;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    /**
     * Returns the name for display, which is null until setName is called.
     */
    @Override
    public String toString() {
        return name;
    }
}
