package com.calnolio.common.dom.taskmanagement;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;

import java.io.Serializable;
import java.util.List;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration of execution times for jobs.
 */
public interface JobExecutionConfig extends Serializable {
	
	/**
	 * @return list of date times specifying the job executions
	 */
	@NotNull
	List<DateTime> calculateNextExecutionDateTimes(DateTime startDateTime, DateTime endDateTime, @Nullable DateTime lastExecutionDateTime);

	/**
	 * Whether a job may run on the given day under this config.
	 */
	boolean isExecutionAllowedForDay(Date day);
	
	/**
	 * @return type of job execution triggering of this config
	 */
	JobExecutionTrigger getJobExecutionTrigger();
}
