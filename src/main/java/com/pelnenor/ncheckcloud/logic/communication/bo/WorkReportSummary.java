/*
 * Pairs a WorkHourGroupType with one page of WorkReport entries. Both are set by the constructor
 * and have no setters.
 */
package com.pelnenor.ncheckcloud.logic.communication.bo;

public class WorkReportSummary {

    private WorkHourGroupType groupingType;

    private PageData<WorkReport> workReport;

    public WorkReportSummary(WorkHourGroupType groupingType, PageData<WorkReport> workReport) {
        this.groupingType = groupingType;
        this.workReport = workReport;
    }

    public WorkHourGroupType getGroupingType() {
        return groupingType;
    }

    public PageData<WorkReport> getWorkReport() {
        return workReport;
    }
}
