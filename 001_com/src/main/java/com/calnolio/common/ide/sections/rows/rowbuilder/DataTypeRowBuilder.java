package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.NodeReferencePanel.NodeReferencePanelMode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a row that allows the user to choose a data type node.<br/> There are some special cases
 * that should be handled via their own static factory methods (e.g. static data types).
 */
public class DataTypeRowBuilder implements RowBuilder {

    private final String key;
    @Nullable
    private final Predicate<DataType> dataTypeConstraint;
    /**
     * Not final, although nothing in this class reassigns it.
     */
    @NotNull
    private UIText hintMessage;
    @NotNull
    private final NodeReferencePanelMode mode;
    @NotNull
    private final List<NodeClassType> nodeClasses;

    /**
     * @param key node reference (DP-reference)
     * @param mode the referencePanel mode
     * @param dataTypeConstraint stores a predicate for specific {@link DataType}
     * @param hintMessage hint message for the reference panel
     */
    public DataTypeRowBuilder(String key, @NotNull NodeReferencePanelMode mode,
            @Nullable Predicate<DataType> dataTypeConstraint, @NotNull UIText hintMessage,
            @NotNull List<NodeClassType> nodeClasses) {
        // MANDATORY and OPTIONAL are rejected, but only when assertions are enabled; otherwise any
        // mode passes.
        assert(mode != NodeReferencePanelMode.MANDATORY && mode != NodeReferencePanelMode.OPTIONAL);
        this.key = key;
        this.dataTypeConstraint = dataTypeConstraint;
        this.hintMessage = hintMessage;
        this.mode = mode;
        this.nodeClasses = nodeClasses;
    }

    /**
     * Static data types use NOT_DELETABLE mode, no type constraint, no hint text and only the
     * static data type node class.
     */
    public static DataTypeRowBuilder createStaticDataType(String key) {
        return new DataTypeRowBuilder(key,
                NodeReferencePanelMode.NOT_DELETABLE,
                null,
                UIText.NIL,
                Collections.singletonList(NodeClassType.STATIC_DATA_TYPE_NODE));
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        // The panel is bound to the model key at build time, so no rowKey handling exists in this
        // builder.
        NodeReferencePanel referencePanel = new NodeReferencePanel.Builder(mode, nodeClasses)
                .modelAndKey(model, key)
                .dataTypeConstraint(dataTypeConstraint)
                .hintMessage(hintMessage)
                .build(ctx);
        add(rowPanel, ctx, model, referencePanel);
    }

    /**
     * Override to change the layout; the caption is fixed and the row is added without a rowKey.
     */
    protected void add(IDERowPanel rowPanel,
            IDEContext ctx,
            IDEDPSectionModel model,
            NodeReferencePanel referencePanel) {
        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Datentyp:")),
                new DefaultMainComponent(referencePanel),
                FormAlignment.WEST);
    }
}
