/*
 * Radio button panel for an input field element, with one button per choice. createButtons puts
 * every button into a ClearableButtonGroup and registers a foreground style per button.
 * getNewValue turns the selected button's show data into value data through the value source
 * configuration. updateDataProviderValue stores that value, or a NIL value when nothing is
 * selected. updateSelectedValue goes the other way: it turns the stored value into a display label
 * and selects the button whose text matches it. valuesChanged rebuilds the buttons only when the
 * current selection no longer displays as the incoming value.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.base.style.operation.ComponentForegroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractButtonPanel;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.button.LNRadioButton;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

class RadioButtonInputFieldPanel extends AbstractButtonPanel<Data> {
  RadioButtonInputFieldPanel(InputFieldElement valueElement,
                             DashboardUIContext dashboardUIContext,
                             UIElement.LookAndFeelType selectedLookAndFeel) {
    super(valueElement, dashboardUIContext, selectedLookAndFeel);

    // Container style operations are registered for the panel as a whole; each button gets only a
    // foreground operation in createButtons.
    getDashboardUIContext().getStyleManager().registerStyleOperations(valueElement, this,
        DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
  }

  @Override
  public void valuesChanged(Object oldValue, Object newValue) {
    Data newData = getNewValue();
    // A rebuild happens when no button is selected or when the selected value's displayable form
    // differs from newValue. For example, with "A" selected and newValue "B" the panel rebuilds;
    // with newValue "A" the buttons stay as they are.
    if (newData == null || !Util.equals(DataUtil.toDisplayableObject(newData), newValue)) {
      rebuild();
    }
  }

  @Override
  protected DataButton createButton(Data showDataFor, @NotNull Data label) {
    // showDataFor is kept on the button for getNewValue, while label becomes the button's own
    // data.
    return new RadioDataButton(showDataFor, label);
  }

  @Override
  protected List<DataButton> createButtons() {
    List<DataButton> buttons = super.createButtons();
    ButtonGroup group = new ClearableButtonGroup();
    // The same single-element operation list is registered for every button.
    List styleOperations = new ArrayList<>();
    styleOperations.add(ComponentForegroundStyleOperation.INSTANCE);
    for (DataButton dataButton : buttons) {
      group.add(dataButton.getButton());
      // The cast requires the value element to be a StylableElement.
      getDashboardUIContext().getStyleManager().registerStyleOperations((StylableElement)getValueElement(), dataButton.getButton(),
          styleOperations);
    }
    return buttons;
  }

  @Override
  protected void updateSelectedValue(Object newValue) {
    ValueSourceConfiguration valueSourceConfiguration = getValueElement().getValueSourceConfiguration();
    // The stored value is first mapped to its show data and then to a display value. A Data
    // display value is formatted by DisplayDataFormatContextManager; anything else goes through
    // String.valueOf, so null becomes "null".
    Data showData = valueSourceConfiguration.getShowDataFor(getDataProvider(),
            getDataProvider().getValue(getValueElement().getElementID()));
    Object displayValue = valueSourceConfiguration.toDisplayValue(getDataProvider(), showData);
    String newLabel = displayValue instanceof Data ? DisplayDataFormatContextManager.toDisplayString((Data)displayValue) : String.valueOf(displayValue);
    for (DataButton dataButton : getButtonList()) {
      // Buttons are matched by their text, not by their data, so the label must be produced the
      // same way the button text was.
      if (newLabel.equals(dataButton.getButton().getText())) {
        dataButton.getButton().setSelected(true);
      } else {
        // The toggle model routes deselection to its group. A plain ButtonGroup would ignore that
        // request; ClearableButtonGroup clears the selection instead, so this branch really
        // unselects the button.
        if (dataButton.getButton().isSelected()) {
          dataButton.getButton().setSelected(false);
        }
      }
    }
  }

  @Override
  protected Data getNewValue() {
    ValueSourceConfiguration configuration = getValueElement().getValueSourceConfiguration();
    for (DataButton dataButton : getButtonList()) {
      if (dataButton.getButton().isSelected()) {
        // The first selected button wins. Returning null when none is selected is handled by
        // valuesChanged and updateDataProviderValue.
        return configuration.getValueDataFor(getDataProvider(), dataButton.getShowData());
      }
    }
    return null;
  }

  @Override
  protected Data getValue(DOMVariableDataProvider dataProvider) {
    return dataProvider.getValue(getValueElement().getElementID());
  }

  @Override
  protected Data getNullValue(Data oldValue) {
    // oldValue must be non-null, since only its data type's NIL value is used.
    return oldValue.getDataType().NIL();
  }

  @Override
  protected boolean isHorizontal(UIElement.LookAndFeelType selectedLookAndFeelType) {
    return selectedLookAndFeelType == UIElement.LookAndFeelType.RadioButtonHorizontal;
  }

  @Override
  protected boolean isVertical(UIElement.LookAndFeelType selectedLookAndFeelType) {
    return selectedLookAndFeelType == UIElement.LookAndFeelType.RadioButtonVertical;
  }

  @Override
  protected void updateDataProviderValue() {
    Data newValue = getNewValue();
    // With no selection, the NIL value of the stored value's type is written, so the variable
    // keeps its type.
    if (newValue == null) {
      Data oldValue = getDataProvider().getValue(getValueElement().getElementID());
      newValue = getNullValue(oldValue);
    }
    getDataProvider().setValue(getValueElement().getElementID(), newValue);
  }

  // Button group that allows deselecting a button, which clears the whole selection
  private static class ClearableButtonGroup extends ButtonGroup {
    @Override
    public void setSelected(ButtonModel model, boolean selected) {
      // Selecting behaves as in ButtonGroup; deselecting any button clears the whole group.
      if (selected) {
        super.setSelected(model, true);
      } else {
        clearSelection();
      }
    }
  }

  private static class RadioDataButton extends LNRadioButton implements DataButton {
    /**
     * Value-side data for this choice, separate from the label data passed to the button.
     */
    private final Data showData;

    private RadioDataButton(Data showData, @NotNull Data data) {
      super(data);
      this.showData = showData;
    }

    @Override
    public Data getShowData() {
      return showData;
    }

    @Override
    public AbstractButton getButton() {
      return this;
    }
  }
}
