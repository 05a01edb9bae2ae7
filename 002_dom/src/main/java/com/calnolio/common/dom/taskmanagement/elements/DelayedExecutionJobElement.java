/*
 * Database-related job node that limits its run either by a maximum duration in minutes or by a
 * time of day at which it must end. The three settings are read from XML attributes at
 * construction and written back by doFillXMLElement. They are exposed through operations
 * registered on the edit controller and passed to execution by getExecutionParameters, together
 * with the parent's parameters. Each private setter stores the value and calls nodeChanged only
 * when the value differs and a UI context is given. The end time is kept in server time and
 * shifted into the user's zone only inside its edit operation.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DelayedExecutionJobElement extends AbstractDatabaseRelatedJobElement {
  /**
   * Each of these keys is at once an XML attribute name, an execution parameter key and an edit
   * operation id, so renaming one changes all three.
   */
  public static final String TIME_LIMIT_OPTION = "timeLimitOption";
  public static final String MAX_JOB_EXECUTION_TIME_MINUTES = "maxJobExecutionTimeMinutes";
  public static final String JOB_END_TIME = "jobEndTime";
  public static final Data ELEMENT_NAME = UIText.DE("Geplante Aktionen ausf\u00fchren");
  static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(DelayedExecutionJobElement.class, ELEMENT_NAME, TASK_ELEMENT_SYMBOL);

  /**
   * Defaults for a new element or for XML that lacks the matching attribute: a 30-minute duration
   * limit and no end time.
   */
  private TimeLimitOption timeLimitOption = TimeLimitOption.DURATION;
  private int maxExecutionTimeMinutes = 30;
  private TimeOfDay jobEndTime = TimeOfDay.NIL;
  /**
   * Building the controller also builds the end-time operation, which asks the task management
   * service for the server time zone, so constructing any element needs that service.
   */
  private final DOMEditController editController = new DelayedExecutionEditController(this);

  public DelayedExecutionJobElement() {
  }

  public DelayedExecutionJobElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
    // Runs after the field initializers, so only attributes present in the XML overwrite the
    // defaults above.
    readXMLAttributes(element);
  }

  /**
   * The own values go in first and the parent's map is merged last, so a parent entry with the
   * same key replaces them.
   */
  @Override
  public Map<String, Object> getExecutionParameters() {
    Map<String, Object> parameters = new HashMap<>();

    parameters.put(TIME_LIMIT_OPTION, timeLimitOption);
    parameters.put(MAX_JOB_EXECUTION_TIME_MINUTES, maxExecutionTimeMinutes);
    parameters.put(JOB_END_TIME, jobEndTime);
    parameters.putAll(super.getExecutionParameters());

    return parameters;
  }

  @NotNull
  @Override
  protected JobPriority getJobPriority() {
    return JobPriority.DEFAULT;
  }

  @NotNull
  @Override
  protected Data doGetTypeName() {
    return ELEMENT_NAME;
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  class DelayedExecutionEditController extends DatabaseRelatedJobElementEditController<DelayedExecutionJobElement> {
    DelayedExecutionEditController(DelayedExecutionJobElement element) {
      super(element);
      registerEditControllerOperation(TIME_LIMIT_OPTION, new TimeLimitOptionOperation());
      registerEditControllerOperation(MAX_JOB_EXECUTION_TIME_MINUTES, new MaxExecutionTimeOperation());
      registerEditControllerOperation(JOB_END_TIME, new JobEndTimeOperation());
    }
  }

  @Override
  protected void doValidateNode(List<Data> invalidGroundsOut) {
    super.doValidateNode(invalidGroundsOut);

    // An end time is required only with the point-of-time option; with the duration option a NIL
    // time is accepted.
    if (timeLimitOption == TimeLimitOption.POINT_OF_TIME && (jobEndTime == null || jobEndTime.isNIL())) {
      invalidGroundsOut.add(UIText.DE("Bitte geben Sie eine Uhrzeit an."));
    }
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V1909;
  }

  /**
   * The options are compared by identity, which is exact for enum constants.
   */
  private void setTimeLimitOption(DOMUIContext uiContext, TimeLimitOption timeLimitOption) {
    boolean attributeChanged = this.timeLimitOption != timeLimitOption;
    this.timeLimitOption = timeLimitOption;

    // Without a UI context the value is stored but no change is reported.
    if (attributeChanged && uiContext != null) {
      nodeChanged(uiContext);
    }
  }

  private void setMaxExecutionTimeMinutes(DOMUIContext uiContext, int maxExecutionTimeMinutes) {
    boolean attributeChanged = this.maxExecutionTimeMinutes != maxExecutionTimeMinutes;
    this.maxExecutionTimeMinutes = maxExecutionTimeMinutes;

    if (attributeChanged && uiContext != null) {
      nodeChanged(uiContext);
    }
  }

  private void setJobEndTime(DOMUIContext uiContext, TimeOfDay jobEndTime) {
    boolean attributeChanged = this.jobEndTime != jobEndTime;
    this.jobEndTime = jobEndTime;

    if (attributeChanged && uiContext != null) {
      nodeChanged(uiContext);
    }
  }

  @Override
  protected void doFillXMLElement(LNElement out) {
    super.doFillXMLElement(out);

    // The option is written by its enum name and read back with valueOf, so renaming a constant
    // stops older XML with that name from loading.
    out.setAttribute(TIME_LIMIT_OPTION, XMLUtil.toString(timeLimitOption.name()));
    out.setAttribute(MAX_JOB_EXECUTION_TIME_MINUTES, XMLUtil.toString(maxExecutionTimeMinutes));
    // A NIL end time is left out, so reading that XML keeps the NIL default.
    if (jobEndTime != TimeOfDay.NIL) {
      out.setAttribute(JOB_END_TIME, Encodings.encodeToXML(jobEndTime));
    }
  }

  private void readXMLAttributes(LNElement element) {
    // Every attribute is optional; XML without these settings loads with the defaults.
    if (XMLUtil.containsAttribute(element, TIME_LIMIT_OPTION)) {
      timeLimitOption = TimeLimitOption.valueOf(XMLUtil.getString(element, TIME_LIMIT_OPTION));
    }
    if (XMLUtil.containsAttribute(element, MAX_JOB_EXECUTION_TIME_MINUTES)) {
      maxExecutionTimeMinutes = XMLUtil.getInteger(element, MAX_JOB_EXECUTION_TIME_MINUTES);
    }
    if (XMLUtil.containsAttribute(element, JOB_END_TIME)) {
      jobEndTime = (TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(element, JOB_END_TIME));
    }
  }

  public enum TimeLimitOption {
    DURATION,
    POINT_OF_TIME
  }

  private static class TimeLimitOptionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DelayedExecutionJobElement, TimeLimitOption> {
    @Override
    protected List<String> setValue(DOMUIContext uiContext, DelayedExecutionJobElement element, TimeLimitOption value) {
      element.setTimeLimitOption(uiContext, value);
      return Collections.singletonList(TIME_LIMIT_OPTION);
    }

    @Override
    protected TimeLimitOption getValue(DOMUIContext uiContext, DelayedExecutionJobElement element) {
      return element.timeLimitOption;
    }
  }

  /**
   * setValue stores the edited number as its intValue, and getValue wraps the int back in a
   * FormattedNumber for the editor.
   */
  private static class MaxExecutionTimeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DelayedExecutionJobElement, FormattedNumber> {
    @Override
    protected List<String> setValue(DOMUIContext uiContext, DelayedExecutionJobElement element, FormattedNumber value) {
      element.setMaxExecutionTimeMinutes(uiContext, value.intValue());
      return Collections.singletonList(MAX_JOB_EXECUTION_TIME_MINUTES);
    }

    @Override
    protected FormattedNumber getValue(DOMUIContext uiContext, DelayedExecutionJobElement element) {
      return new FormattedNumber(element.maxExecutionTimeMinutes, 0, true);
    }
  }

  private static class JobEndTimeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DelayedExecutionJobElement, TimeOfDay> {
    // the job end time is stored in server time and shown in the user's local time zone

    /**
     * the difference between the user and the server time zone (in seconds)
     */
    private final int timeZoneOffsetSeconds;

    private JobEndTimeOperation() {
      // The offset is computed once, when the operation is built; for example, a user raw offset
      // of 7,200,000 ms and a server raw offset of 3,600,000 ms give (7,200,000 − 3,600,000) /
      // 1000 = 3600 seconds.
      int serverTimeZoneOffset = TaskManagementService.get().getServerTimeZone().getRawOffset();
      int userTimeZoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
      // the raw offset is given in milliseconds, thus convert to seconds
      this.timeZoneOffsetSeconds = (userTimeZoneOffset - serverTimeZoneOffset) / 1000;
    }

    @Override
    protected List<String> setValue(DOMUIContext uiContext, DelayedExecutionJobElement element, TimeOfDay value) {
      // adjust from the user's local time zone to the server time zone
      TimeOfDay moreOrLessServerTimeOfDay = value.add(Time.valueOf(-timeZoneOffsetSeconds));

      // With a 3600-second offset, 14:00 entered by the user is stored as 13:00.
      element.setJobEndTime(uiContext, moreOrLessServerTimeOfDay);
      return Collections.singletonList(JOB_END_TIME);
    }

    /**
     * The reverse shift: with the same 3600-second offset, a stored 13:00 is shown as 14:00.
     */
    @Override
    protected TimeOfDay getValue(DOMUIContext uiContext, DelayedExecutionJobElement element) {
      // adjust from the server time zone to the user's local time zone
      return element.jobEndTime.add(Time.valueOf(timeZoneOffsetSeconds));
    }
  }
}
