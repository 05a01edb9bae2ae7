/*
 * Builds a configuration tab for a task node by running each row builder the node lists, and keeps
 * every row's main component so that activating or deactivating the tab reaches all of them. The
 * constructor starts the builders, and each builder calls back into addRow or addFillableRow. Each
 * callback records the component and also places it in the tab's layout.
 */
package com.calnolio.common.ide.sections.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class BasicRowBuilderTaskConfigurationTab extends AbstractIDEDetailPanelTab
    implements IDERowPanel {

  /**
   * The constructor reference lets the tab factory pass in the same context and section model that
   * the constructor expects.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
      BasicRowBuilderTaskConfigurationTab::new;

  /**
   * Only the addRow and addFillableRow callbacks fill this list, in the order the builders add
   * rows. Activate and deactivate walk it in that same order.
   */
  private final List<RowMainComponent> components = new ArrayList<>();

  public BasicRowBuilderTaskConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
    super(context, sectionModel, UIText.DE("Konfiguration"), true);
    // The cast assumes the section's current node provides a row builder list; any other node type
    // fails here with a ClassCastException.
    RowBuilderConfigIDENode taskNode = (RowBuilderConfigIDENode) sectionModel.getCurrentNode();
    for (RowBuilder rowBuilder : taskNode.getRowBuilderList()) {
      rowBuilder.create(this, context, sectionModel);
    }
  }

  @Override
  public void activate() {
    components.forEach(RowMainComponent::activate);
  }

  @Override
  public void deactivate() {
    components.forEach(RowMainComponent::deactivate);
  }

  @Override
  public void addRow(LNLabel label, RowMainComponent mainComponent,
      FormAlignment mainComponentAlignment) {
    components.add(mainComponent);

    // A null label gives a spanned row, which the send e-mail builder uses to place its content
    // heading.
    if (label == null) {
      addSpannedRow(mainComponent.getComponent(), mainComponentAlignment);
    } else {
      addRowWithLabel(label, mainComponent.getComponent(), mainComponentAlignment);
    }
  }

  @Override
  public void addRow(@Nullable Object labelCellFormat, LNLabel label, RowMainComponent mainComponent,
      FormAlignment mainComponentAlignment) {
    addRow(label, mainComponent, mainComponentAlignment); // labelCellFormat wird im Basic Tasks Tab nicht verwendet.
  }

  @Override
  public void addFillableRow(LNLabel label, RowMainComponent mainComponent,
      FormAlignment mainComponentAlignment) {
    components.add(mainComponent);
    // The label must be non-null because its text is read directly, and the base method receives
    // only that text, not the label widget.
    super.addFillableRow(label.getTextAsData(), mainComponent.getComponent(),
        mainComponentAlignment);
  }
}
