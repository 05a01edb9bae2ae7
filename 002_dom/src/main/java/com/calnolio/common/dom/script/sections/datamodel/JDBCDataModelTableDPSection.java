/*
 * Builds the detail-panel section for a JDBC data model table. In DPSECTION mode it puts a data
 * columns tab first. A read-only example data tab sits in second place only while the model's
 * "exampleData" list is non-empty. A listener on the "exampleData" property re-runs that check on
 * each change, and the exampleDataAdded flag makes sure the tab is inserted or removed only when
 * the list moves between empty and non-empty.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.properties.ValueListEditorModel;
import com.calnolio.common.dom.script.util.DataColumnListEditorModel;
import com.calnolio.lisa.datawrapper.data.ValueListCapable;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCDataModelTableDPSection extends DefaultDOMDPSection {

  /**
   * True while the example data tab is inserted. It keeps repeated change events from inserting or
   * removing the tab twice.
   */
  private boolean exampleDataAdded = false;

  public JDBCDataModelTableDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode configLevel) {
    super(uiContext, sectionModel, HelpID.create("ScriptDesigner.JDBCDataModelTable"), configLevel);
    if (configLevel == DOMGUIController.Mode.DPSECTION) {
      // The example tab is created once and reused for every later insert and remove.
      final ExampleDataTab exampleDataTab = new ExampleDataTab(uiContext, sectionModel);
      insertTab(0, new DataColumnsTab(sectionModel, uiContext));
      // Runs once before the listener is registered, so a table that already has example data
      // shows the tab immediately.
      updateExampleDataTab(exampleDataTab);
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener("exampleData", new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
          updateExampleDataTab(exampleDataTab);
        }
      });
    }
  }

  /**
   * The model value must be a non-null List. Going from [] to [row] inserts the tab. A later
   * change from one non-empty list to another changes nothing. A change back to [] removes the
   * tab.
   */
  private void updateExampleDataTab(ExampleDataTab exampleDataTab) {
    List exampleData = (List) getDPSectionModel().get("exampleData");
    if (exampleData.isEmpty() && exampleDataAdded) {
      removeTab(exampleDataTab);
      exampleDataAdded = false;
    } else if (!exampleData.isEmpty() && !exampleDataAdded) {
      // Index 1 places it directly after the data columns tab, which was inserted at 0.
      insertTab(1, exampleDataTab);
      exampleDataAdded = true;
    }
  }

  private static class DataColumnsTab extends ConfigurationDPSectionTab {

    private final ListEditor dataColumnsEditor;

    private DataColumnsTab(DOMDPSectionModel sectionModel, DOMUIContext uiContext) {
      // Data columns may only take these four parameter categories.
      ObjectIterable<ParameterCategory> possibleCategories = ObjectIterable.of(ParameterCategory.STRING, ParameterCategory.NUMBER,
          ParameterCategory.TIME, ParameterCategory.OTHER);
      dataColumnsEditor = new ListEditor(new DataColumnListEditorModel(sectionModel, "dataColumns", possibleCategories, uiContext));
      add(0, 0, dataColumnsEditor);
    }

    @Override
    protected void kill() {
    }
  }

  private static class ExampleDataTab extends DOMDPSectionTab implements Usable.Callback {

    private ExampleDataTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
      // The DOM node selected when the tab is built must implement ValueListCapable, or the cast
      // fails.
      ValueListCapable dpValueListCapable = (ValueListCapable) uiContext.getCurrentDOMSection().getSelectedDOMNode();
      ListEditor exampleDataEditor = new ListEditor(new ValueListEditorModel(uiContext, sectionModel, "exampleData", dpValueListCapable));
      add(0, 0, exampleDataEditor);
      // The editor starts unusable. Since shouldSetUsable returns false for every component, this
      // callback never lets the section make the tab's contents usable.
      exampleDataEditor.setUsable(false);
      setUsableCallback(this);
    }

    @Override
    public Data getTabName() {
      return (Data) UIName.DE("Beispieldaten");
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean usableBefore) {
      return false;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
      return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
      return (Data) Text.NIL;
    }

    @Override
    protected void kill() {
    }
  }
}
