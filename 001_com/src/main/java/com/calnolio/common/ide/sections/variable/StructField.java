/*
 * Lets the user create, edit or remove a list-based struct as a variable's value. With no value,
 * only the hyperlink shows; with a value, the struct editor and the delete button show instead.
 * The hyperlink and delete button never change this panel directly: they run property-change
 * actions on "propertyVariableValue", and the owner must pass the resulting change back through
 * handleValueChanged. The owner calls clear when the variable's type kind changes.
 */
package com.calnolio.common.ide.sections.variable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.ListBasedStruct;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import calnolio.api.dashboard.builder.field_and_table.StructPanel;

/**
 * Reports the first-line size of the inner FirstLinePanel, so the form aligns on the struct
 * editor's first line rather than on this whole panel.
 */
public class StructField extends InnerFormPanel implements IndividualFirstLineOwner {

  private final StructPanel<ListBasedStruct> structPanel;
  /**
   * Holds the struct editor. It is shown and hidden as one unit together with the delete button.
   */
  private final FirstLinePanel firstLinePanel = new FirstLinePanel();
  private final IDEContext context;
  private final IDEVariableNode variableNode;
  private final LNHyperlink hyperlink = new LNHyperlink(UIText.DE("Bitte wählen"));
  private final LNButton deleteButton = LNButton.createToolbarButton(Text.NIL, Symbol.DELETE_16, UIText.DE("Entfernen"));

  public StructField(IDEContext context, IDEVariableNode variableNode) {
    this.context = context;
    this.variableNode = variableNode;
    this.structPanel = new StructPanel<>(context);

    buildLayout();
  }

  /**
   * Returns to the empty state without running any action and whatever the current value is. It
   * leaves the same visibility as handleValueChanged(x, null).
   */
  public void clear() {
    structPanel.clear();

    hyperlink.setVisible(true);
    deleteButton.setVisible(false);
    firstLinePanel.setVisible(false);
  }

  /**
   * The old struct is cleared only if it is a ListBasedStruct, and a new one is loaded only if it
   * is one. Visibility depends on null alone, though: a non-null value of another type hides the
   * hyperlink and shows the delete button and the struct area. For example, changing from a struct
   * to null clears the editor and shows the hyperlink again.
   */
  public void handleValueChanged(Object oldValue, Object newValue) {
    if (oldValue instanceof ListBasedStruct) {
      structPanel.clear();
    }

    if (newValue instanceof ListBasedStruct) {
      structPanel.initStruct((ListBasedStruct) newValue);
    }

    hyperlink.setVisible(newValue == null);
    deleteButton.setVisible(newValue != null);
    firstLinePanel.setVisible(newValue != null);
  }

  @Override
  public FirstLineSize getFirstLineSize() {
    return firstLinePanel.getFirstLineSize();
  }

  private void buildLayout() {
    FormLayout fl = FormLayout.createDefault(firstLinePanel);
    fl.add(0, 0, structPanel, FormAlignment.BOTH_FILL);

    // The type source is resolved when the link is clicked, so it uses the variable's type at that
    // moment. If it does not resolve to a data-structure node, the click does nothing.
    final ActionListener setupStructListener = e -> {
      Object node = variableNode.getTypeSource().getSource(context.getExternalAccessManager().getNodeResolver());
      if (node instanceof IDEDataStructureNode) {
        context.getActionHandler().executeAction(context, new PropertyChangeAction(context, variableNode, "propertyVariableValue", new ListBasedStruct((IDEDataStructureNode) node)));
      }
    };
    hyperlink.addActionListener(setupStructListener);
    deleteButton.addActionListener(e -> context.getActionHandler().executeAction(context, new PropertyChangeAction(context, variableNode, "propertyVariableValue", null)));

    // The first argument is the column and the second the row. The hyperlink and the struct area
    // share cell 0,0 and only one of them is visible at a time, while the delete button sits in
    // column 1 of that row.
    FormLayout innerFl = FormLayout.createEmbeddedDefault(this);
    innerFl.add(0, 0, hyperlink, FormAlignment.WEST);
    innerFl.add(0, 0, firstLinePanel, FormAlignment.EAST);

    innerFl.add(1, 0, deleteButton, FormAlignment.LABEL_EAST);
  }

  private class FirstLinePanel extends FormPanel implements IndividualFirstLineOwner {

    private FirstLinePanel() {
      super(false);
    }

    @Override
    public FirstLineSize getFirstLineSize() {
      // The first line's height is the layout's top outer gap at the current UI scale plus the
      // height of one line of the panel's font.
      return new FirstLineSize(getFormLayout().getTopOuterGap(getUIScaleContext()), getFontMetrics(getFont()).getHeight());
    }
  }
}
