/*
 * Builds and shows an OK/Cancel dialog that collects the settings for a new node. Each
 * MetaDataRowBuilder creates a row that may add labelled components to a two-column form and later
 * writes its value into one shared NewNodeConfigurationContainer builder. On OK, every row fills
 * the builder and its check() must return null. Otherwise an error message is shown and the done
 * callback is not run. After a confirmed dialog the rows fill the builder once more, and the built
 * container is returned in a Result, which holds null on cancel.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.TextBlock;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetaDataQueryDialogCreator<T extends NewNodeConfigurationContainer> {

    @FunctionalInterface
    public static interface MetaDataRowBuilder<T extends NewNodeConfigurationContainer.Builder<?>> {
        /**
         * Called once per dialog for each builder, in the order the builders are passed to
         * showDialog.
         */
        MetaDataRow<T> createRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo);
    }

    public static interface MetaDataRow<T extends NewNodeConfigurationContainer.@NotNull Builder<?>> {
        void addToDialog(RowAddingMethod rowAddingMethod);

        /**
         * Writes the row's current input into the builder. It can run several times per dialog: at
         * each commit attempt and again when the container is built.
         */
        void fillData(T newNodeContainerBuilder);
    }
    
    @FunctionalInterface
    public static interface RowAddingMethod {
        void addRow(@NotNull Data label, JComponent component, FormAlignment componentFormAlignment);
    }

    @NotNull
    public static <T extends NewNodeConfigurationContainer> MetaDataQueryDialogCreator.Result showDialog(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeMetaInfo,
                                                                                                        @NotNull NewNodeConfigurationContainer.@NotNull BuilderFactory<T> builderFactory,
                                                                                                        @NotNull MetaDataRowBuilder... rowBuilders) {
        MetaDataQueryDialogCreator<T> dialogFactory = new MetaDataQueryDialogCreator<>(ideContext, nodeMetaInfo, builderFactory, rowBuilders);
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(ideContext).owner(ideContext).content(dialogFactory.formPanel)
                .title(UIName.DE("Element anlegen"))
                .onCommit(dialogFactory::commitIfValid).create();
        dialog.show();
        // The builder is filled again here, after the commit check, so the container reflects the
        // final input.
        NewNodeConfigurationContainer container = dialog.isCanceled() ? null : dialogFactory.buildContainer();
        return new MetaDataQueryDialogCreator.Result(dialog.isCanceled(), container);

    }

    private final List<MetaDataRow> rows = new ArrayList<>();
    private final NewNodeConfigurationContainer.@NotNull Builder<T> builder;
    /**
     * Counts the form rows. The type row takes index 0, so the first row added by a builder lands
     * at index 1.
     */
    private int rowIndex = 0;
    private final FormPanel formPanel = new FormPanel(true);

    public MetaDataQueryDialogCreator(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeMetaInfo,
                                      @NotNull NewNodeConfigurationContainer.@NotNull BuilderFactory<T> builderFactory,
                                      @NotNull MetaDataRowBuilder... rowBuilders) {

        // One builder per dialog. All rows write into it, in row order, so a later row can
        // overwrite a value set by an earlier one.
        builder = builderFactory.createBuilder(nodeMetaInfo);

        // The read-only type row always comes first, before any builder rows.
        addFormRow(UIName.DE("Typ:"), LNLabel.createMessageLabel(nodeMetaInfo.getNodeTypeName()), FormAlignment.WEST);

        for (MetaDataRowBuilder rowBuilder : rowBuilders) {
            MetaDataRow row = rowBuilder.createRow(ideContext, nodeMetaInfo);
            row.addToDialog(this::addFormRow);
            rows.add(row);
        }
        // Column 1, which holds the components, is marked to take up spare width.
        formPanel.getFormLayout().addColumnToFillIfSpaceAvailable(1);
    }

    private void commitIfValid(Runnable doneCallback) {
        String errorString = fillAndGetBuilder().check();
        if(errorString != null) {
            // The error message is parented to the XOKCancelDialog enclosing the form panel and
            // reuses that dialog's title.
            XOKCancelDialog parent = (XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel);
            LNOptionPane.showErrorMessage(parent, parent.getTitleData(), TextBlock.valueOf(errorString));
        }
        else {
            doneCallback.run();
        }
        
    }

    private T buildContainer() {
        return fillAndGetBuilder().build();
    }

    /**
     * The caption goes into column 0 and the component into column 1 of the current row, then the
     * index moves to the next row.
     */
    private void addFormRow(@NotNull Data label, JComponent c, FormAlignment formAlignment) {
        formPanel.add(0, rowIndex, LNLabel.createCaption(label), FormAlignment.LABEL_WEST);
        formPanel.add(1, rowIndex, c, formAlignment);
        rowIndex++;
    }


    private NewNodeConfigurationContainer.@NotNull Builder<T> fillAndGetBuilder() {
        rows.forEach(row -> row.fillData(builder));
        return builder;
    }

    public static class Result extends DialogResult {
        private final NewNodeConfigurationContainer container;

        private Result(boolean canceled, @Nullable NewNodeConfigurationContainer container) {
            super(canceled);
            this.container = container;
        }

        @Nullable
        public NewNodeConfigurationContainer getNewNodeConfigurationContainer() {
            return container;
        }
    }
}
