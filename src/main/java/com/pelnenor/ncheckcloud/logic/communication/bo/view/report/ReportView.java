package com.pelnenor.ncheckcloud.logic.communication.bo.view.report;

import java.util.Date;

/**
 * Worked time of one period (a day, a week or a month) of the worked-hour report.
 */
public class ReportView {

	private Date period_start;
	private Date period_end;
	/**
	 * In seconds.
	 */
	private long workHours;

	public Date getPeriod_end() {
		return period_end;
	}

	public Date getPeriod_start() {
		return period_start;
	}

	public long getWorkHours() {
		return workHours;
	}

}
