/*
 * Test job node holding only a duration and a flag for throwing an exception. Both are read from
 * XML at construction, written back by doFillXMLElement, listed in the debug details and passed on
 * by getExecutionParameters. Its edit controller checks the operation id string in overridden
 * doGetValue and doSetValue and sends any other id to the base controller.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DummyJobElement extends AbstractJobElement {
  public static final String DURATION = "duration";
  public static final String THROWS_EXCEPTION = "throwsException";

  static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(DummyJobElement.class, (Data) UIText.DE("Dummy Task"), TASK_ELEMENT_SYMBOL);

  /**
   * Built by a field initializer with this element as its target, before the constructor body
   * runs.
   */
  private final DOMEditController editController = new DummyJobEditController(this);

  private long duration;
  private boolean throwsException;

  public DummyJobElement() {
    // A new element therefore has duration 0 and does not throw.
    throwsException = false;
  }

  public DummyJobElement(DOMImportExportHandler importHandler, LNElement element) {
    super(importHandler, element);
    readXMLAttributes(element);
  }

  /**
   * The map holds only the two own settings; no parent parameters are merged in.
   */
  @Override
  public Map<String, Object> getExecutionParameters() {
    Map<String, Object> parameters = new HashMap<>();

    parameters.put(DURATION, duration);
    parameters.put(THROWS_EXCEPTION, throwsException);

    return parameters;
  }

  /**
   * The type name comes from a global text key rather than from fixed German text.
   */
  @NotNull
  @Override
  protected Data doGetTypeName() {
    return UIText.GLOBAL("DummyTask");
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  /**
   * The element itself is the data item for every row.
   */
  @Override
  public Object getDataItem(DOMUIContext uiContext, int row) {
    return this;
  }

  /**
   * Produces two lines; for example duration 500 without an exception gives "duration: 500"
   * followed by "throws exception: false".
   */
  @NotNull
  @Override
  public Data getDebugDetails() {
    StringBuilder detailsBuilder = new StringBuilder();
    detailsBuilder.append("duration: ").append(duration).append("\n");
    detailsBuilder.append("throws exception: ").append(throwsException);

    return TextBlock.safeValueOf(detailsBuilder);
  }

  @Override
  protected void doValidateNode(List<Data> invalidGroundsOut) {
    //nothing to validate
  }

  @Override
  protected void doFillXMLElement(LNElement out) {
    super.doFillXMLElement(out);

    out.setAttribute(DURATION, XMLUtil.toString(duration));
    out.setAttribute(THROWS_EXCEPTION, XMLUtil.toString(throwsException));
  }

  @NotNull
  @Override
  protected JobPriority getJobPriority() {
    return JobPriority.DEFAULT;
  }

  /**
   * Wraps the long for the editor; setDuration unwraps it again with longValue.
   */
  private NaturalFormattedNumber getDuration() {
    return new NaturalFormattedNumber(duration, true);
  }

  private void setDuration(DOMUIContext uiContext, NaturalFormattedNumber duration) {
    boolean attributeChanged = this.duration != duration.longValue();
    this.duration = duration.longValue();

    // Only a different value calls nodeChanged, so entering the same number again reports no
    // change.
    if (attributeChanged) {
      nodeChanged(uiContext);
    }
  }

  private boolean isThrowsException() {
    return throwsException;
  }

  private void setThrowsException(DOMUIContext uiContext, boolean throwsException) {
    boolean attributeChanged = this.throwsException != throwsException;
    this.throwsException = throwsException;

    if (attributeChanged) {
      nodeChanged(uiContext);
    }
  }

  private void readXMLAttributes(LNElement element) {
    // The duration is read without a default, while the flag falls back to false when its
    // attribute is missing.
    duration = XMLUtil.getLong(element, DURATION);
    throwsException = XMLUtil.getBoolean(element, THROWS_EXCEPTION, false /* default */);
  }

  @SuppressWarnings("CloneableClassWithoutClone")
  private static class DummyJobEditController extends JobElementEditController<DummyJobElement> {
    private DummyJobEditController(DummyJobElement element) {
      super(element);
    }

    /**
     * Ids are matched as strings; any id other than the two own keys goes to the superclass.
     */
    @Override
    protected Object doGetValue(DOMUIContext uiContext, DummyJobElement element, String operationId) {
      if (Util.equals(operationId, DURATION)) {
        return element.getDuration();
      } else if (Util.equals(operationId, THROWS_EXCEPTION)) {
        return element.isThrowsException();
      }

      return super.doGetValue(uiContext, element, operationId);
    }

    @Override
    protected List<String> doSetValue(DOMUIContext uiContext, DummyJobElement element, String operationId, Object value) {
      if (Util.equals(operationId, DURATION)) {
        element.setDuration(uiContext, (NaturalFormattedNumber) value);
      } else if (Util.equals(operationId, THROWS_EXCEPTION)) {
        // The cast unboxes, so the value must be a Boolean.
        element.setThrowsException(uiContext, (boolean) value);
      } else {
        return super.doSetValue(uiContext, element, operationId, value);
      }

      // Only the two handled ids reach this point, and the list names the one property that
      // changed.
      return Collections.singletonList(operationId);
    }
  }
}
