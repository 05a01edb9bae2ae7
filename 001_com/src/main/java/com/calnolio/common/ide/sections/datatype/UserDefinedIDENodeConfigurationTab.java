/*
 * A detail tab that is also the row panel its row builders write into. The constructor adds the
 * base data type row and the constraint type selector. It then recomputes row visibility whenever
 * "baseDataType" or "constraintType" changes. Rows for a constraint configuration type are built
 * the first time that type is current and are kept afterward, grouped by key in rowComponents.
 * Only the group matching the current type is shown. The active flag makes rows built while the
 * tab is active get activated at once.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.DataTypeRowBuilder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ln.base_data.DataType;
import ln.base_data.constraints.DataConstrainable;

import org.jetbrains.annotations.Nullable;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.CONSTRAINT_TYPE;
import static ln.base_data.i18n.UIText.DE;

/**
 * Detail panel tab for the UserDefinedIDENode.
 */
public class UserDefinedIDENodeConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {
    /**
     * The constructor reference serves as the tab's meta info, creating the tab from a context and
     * a section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = UserDefinedIDENodeConfigurationTab::new;

    /**
     * Every main component added through either addRow overload. activate and deactivate are
     * forwarded to all of them.
     */
    private final Collection<RowMainComponent> rowMainComponents = new HashSet<>();
    /**
     * Captions and main components per row key. One key can gather several rows, as UNICODE does.
     * Rows added through the unkeyed addRow are not listed, so visibility updates never touch
     * them.
     */
    private final Map<Object, List<Component>> rowComponents = new HashMap<>();
    /**
     * True between activate and deactivate. Tells updateRowVisibility whether the rows it has just
     * built must be activated.
     */
    private boolean active;

    public UserDefinedIDENodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, DE("Konfiguration"));
        initRows(ideContext, sectionModel);
    }

    @Override
    public void activate() {
        // Runs before active is set. Rows built here are therefore not activated inside
        // updateRowVisibility but by the forEach below, so each one is activated only once.
        updateRowVisibility();
        active = true;
        rowMainComponents.forEach(RowMainComponent::activate);
    }

    @Override
    public void deactivate() {
        active = false;
        rowMainComponents.forEach(RowMainComponent::deactivate);
    }

    @Override
    public void addRow(@Nullable LNLabel label, RowMainComponent mainComponent, FormAlignment formAlignment) {
        // Lays out the label and component through the base tab and records the component for
        // activation. Visibility grouping is done only by the keyed overload.
        addRowWithLabel(label, mainComponent.getComponent(), formAlignment);
        rowMainComponents.add(mainComponent);
    }

    @Override
    public void addRow(Object rowElementKey, @Nullable LNLabel label, RowMainComponent mainComponent,
                       FormAlignment formAlignment) {
        addRow(label, mainComponent, formAlignment);
        // Creates the key's list on first use, then appends the component and, if present, the
        // label.
        List<Component> componentsForRow = rowComponents.get(rowElementKey);
        if (componentsForRow == null) {
            componentsForRow = new ArrayList<>();
            rowComponents.put(rowElementKey, componentsForRow);
        }
        componentsForRow.add(mainComponent.getComponent());
        if (label != null) {
            componentsForRow.add(label);
        }
    }

    private void initRows(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // Only these two rows are built eagerly. Every other constraint row is built later by
        // updateRowVisibility.
        DataTypeRowBuilder.createStaticDataType("baseDataType").create(this, ideContext, sectionModel);
        // updateConstraintRowVisibility iterates the CONSTRAINT_TYPE list without a null check, so
        // this builder must add rows under that key.
        CONSTRAINT_TYPE.createRowBuilder().create(this, ideContext, sectionModel);

        // Both listeners recompute from "constraintConfigurationType" rather than from the changed
        // key, so that value must already be current when these events fire.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("baseDataType",
                evt -> updateRowVisibility());
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("constraintType",
                evt -> updateRowVisibility());
    }

    private void updateRowVisibility() {
        // Must not be null, since createRowBuilder is called on it when no rows exist for it yet.
        ConstraintConfigurationType constraintConfigurationType = getDPSectionModel()
                .get("constraintConfigurationType");

        if (rowComponents.get(constraintConfigurationType) == null) {
            // Snapshot used to tell which components the builder below has just added.
            Collection<RowMainComponent> existing = new HashSet<>(rowMainComponents);
            constraintConfigurationType.createRowBuilder().create(this, getIDEContext(), getDPSectionModel());
            // When the tab is already active, only the new components are activated, so existing
            // ones are not activated again.
            if (active) {
                for (RowMainComponent mainComponent : rowMainComponents) {
                    if (!existing.contains(mainComponent)) {
                        mainComponent.activate();
                    }
                }
            }
        }

        for (Map.Entry<Object, List<Component>> entry : rowComponents.entrySet()) {
            // Keys are compared by identity. Every other group is hidden here, including
            // CONSTRAINT_TYPE, and the next call sets that group's visibility again.
            boolean isVisible = (entry.getKey() == constraintConfigurationType);
            for (Component component : entry.getValue()) {
                component.setVisible(isVisible);
            }
        }

        // Runs last, so the selector's visibility depends only on the base data type.
        updateConstraintRowVisibility();
    }

    private void updateConstraintRowVisibility() {
        DataType baseDataType = getDPSectionModel().get("baseDataType");
        List<Component> constraintRow = rowComponents.get(CONSTRAINT_TYPE);
        // The selector is shown only when a base type is set and that type's NIL implements
        // DataConstrainable. A null base type hides it.
        boolean isVisible = (baseDataType != null && baseDataType.NIL() instanceof DataConstrainable);
        for (Component component : constraintRow) {
            component.setVisible(isVisible);
        }
    }
}
