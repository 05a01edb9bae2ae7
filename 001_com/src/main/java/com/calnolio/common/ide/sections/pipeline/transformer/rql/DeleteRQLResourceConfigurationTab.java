package com.calnolio.common.ide.sections.pipeline.transformer.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.tasks.resource.ResourcePanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

/** A tab which allow to configure the deletion of a resource in the RQL system. */
public class DeleteRQLResourceConfigurationTab extends DefaultRowBuilderTab {
  /**
   * The constructor reference lets the detail panel create this tab from a context and a section
   * model on demand.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = DeleteRQLResourceConfigurationTab::new;

  /**
   * Create a new DeleteRQLResourceConfigurationTab.
   *
   * @param ctx the {@link IDEContext} which belongs to this dp section. Must not be {@code null}
   * @param model this {@link IDEDPSectionModel}. Must not be {@code null}
   */
  public DeleteRQLResourceConfigurationTab(IDEContext ctx, IDEDPSectionModel model) {
    // The current node must implement RowBuilderConfigIDENode, otherwise the cast throws
    // ClassCastException; its row builders supply the tab's leading rows.
    super(
        ctx,
        model,
        UIText.DE("Konfiguration"),
        ((RowBuilderConfigIDENode) model.getCurrentNode()).getRowBuilderList());

    // The lock key may be typed in or taken from a reference, as chosen by the individual-input
    // flag.
    ResourcePanel headerLockKeyPanel =
        ResourcePanel.createForTextField(
            ctx,
            model,
            "headerLockKeyIsIndividualInput",
            "headerLockKeyText",
            "headerLockKeyReference");

    addRowWithLabel(
        LNLabel.createCaption(UIText.DE("HTTP Header Lock-Key:")),
        headerLockKeyPanel,
        FormAlignment.HORIZONTAL_FILL);
  }
}
