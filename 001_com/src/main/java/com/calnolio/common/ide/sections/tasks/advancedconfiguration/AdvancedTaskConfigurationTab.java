/*
 * Provides the "Erweitert" tab of a task's detail panel and also acts as the row panel its
 * builders write into. When the tab is built, it picks a builder list based on whether the task
 * uses parameters. It may insert a primitive-datatype row, then lets each builder add its rows.
 * addRow records every row's main component so that activate and deactivate can forward to all of
 * them in the order they were added.
 */
package com.calnolio.common.ide.sections.tasks.advancedconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.java.PrimitiveDatatypeUsageConfiguration;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class AdvancedTaskConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

    /**
     * A constructor reference, so tab metadata creates the tab from an IDEContext and an
     * IDEDPSectionModel.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AdvancedTaskConfigurationTab::new;

    /**
     * Builds one "Datentypen:" row with a single Bool entry for "propertyPrimitiveDatatypeUsage".
     * It is added only for nodes whose configuration is a PrimitiveDatatypeUsageConfiguration.
     */
    private static final BoolRowBuilder datatypeRowBuilder;

    static {
        BoolRowBuilder.BoolRow datatypeRow = new BoolRowBuilder.BoolRow(
                "propertyPrimitiveDatatypeUsage",
                UIText.DE("Primitive Datentypen nutzen")
        );
        datatypeRowBuilder = new BoolRowBuilder(null, UIText.DE("Datentypen:"), Collections.singletonList(datatypeRow));
    }

    /**
     * Row order for tasks whose parameter usage is NONE, with no parameter row.
     */
    public static final List<RowBuilder> WITHOUT_PARAMETER_ROW_BUILDER = Arrays.asList(
            ActivatedRowBuilder.instance,
            ErrorHandlingRowBuilder.instance,
            ConditionalExecutionRowBuilder.instance
    );

    /**
     * The same order with TaskParameterRowBuilder placed before conditional execution.
     */
    public static final List<RowBuilder> WITH_PARAMETER_ROW_BUILDER = Arrays.asList(
            ActivatedRowBuilder.instance,
            ErrorHandlingRowBuilder.instance,
            TaskParameterRowBuilder.instance,
            ConditionalExecutionRowBuilder.instance
    );

    /**
     * Filled by addRow while builders run in the constructor, then used by activate and
     * deactivate.
     */
    private final List<RowMainComponent> rowComponents = new ArrayList<>();

    public AdvancedTaskConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, UIText.DE("Erweitert"), true);

        // Builders run in list order, so the rows appear on the tab in that order.
        for (RowBuilder rowBuilder : getRowBuilders(sectionModel)) {

            rowBuilder.create(this, ideContext, sectionModel);
        }
    }

    @Override
    public void activate() {
        rowComponents.forEach(RowMainComponent::activate);
    }

    @Override
    public void deactivate() {
        rowComponents.forEach(RowMainComponent::deactivate);
    }

    @Override
    public void addRow(LNLabel label, RowMainComponent mainComponent, FormAlignment formAlignment) {
        rowComponents.add(mainComponent);

        // A null label spans the component across the row, as ActivatedRowBuilder and
        // ConditionalExecutionRowBuilder rely on.
        if (label == null) {
            addSpannedRow(mainComponent.getComponent(), formAlignment);
        } else {
            addRowWithLabel(label, mainComponent.getComponent(), formAlignment);
        }
    }

    @Override
    public void addRow(@Nullable Object key, LNLabel label, RowMainComponent mainComponent,
            FormAlignment formAlignment) {

        // The key is ignored here, so keyed and unkeyed rows are handled the same way.
        addRow(label, mainComponent, formAlignment);
    }

    protected List<RowBuilder> getRowBuilders(IDEDPSectionModel model) {
        TaskNode taskNode = (TaskNode) model.getCurrentNode();
        List<RowBuilder> rowBuilderList;

        // The current node is cast to TaskNode, so this tab expects the section model to point at
        // a task. Its parameter usage, resolved through the context's node resolver, decides which
        // list is used.
        if (taskNode.getTaskParameterUsage(getIDEContext().getExternalAccessManager().getNodeResolver())
                == TaskParameterUsage.NONE) {
            // A copy is made because Arrays.asList lists have a fixed size and are shared statics.
            // Adding the datatype row to them directly would throw UnsupportedOperationException.
            rowBuilderList = new ArrayList<>(WITHOUT_PARAMETER_ROW_BUILDER);
        } else {
            rowBuilderList = new ArrayList<>(WITH_PARAMETER_ROW_BUILDER);
        }

        addDatatypeRowIfPrimitive(model.getCurrentNode(), rowBuilderList);

        return rowBuilderList;
    }

    private void addDatatypeRowIfPrimitive(IDENode node, List<RowBuilder> rowBuilderList) {
        if (node instanceof NodeConfigurationHolder
                && ((NodeConfigurationHolder) node).getNodeConfiguration()
                instanceof PrimitiveDatatypeUsageConfiguration) {

            // The index is clamped to the list size so that a short list gets the row appended
            // instead of throwing. For the 3-entry list the row lands at index 2, after
            // ErrorHandling and before ConditionalExecution. For the 4-entry list it also lands at
            // index 2, before TaskParameter.
            rowBuilderList.add(Math.min(2, rowBuilderList.size()), datatypeRowBuilder);
        }
    }
}
