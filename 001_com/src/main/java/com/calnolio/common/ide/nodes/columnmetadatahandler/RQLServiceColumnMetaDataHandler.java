/*
 * Builds column metadata for a REST service node from either its request or its response entries,
 * asking the user when emptiness alone can't decide. create picks the entry list, then reuses the
 * inherited addEntries with an empty root path. The nested dialog shows a message with one radio
 * button per option, only lets the commit go on once a button is selected, and hands the buttons
 * back so the caller can find the chosen index.
 */
package com.calnolio.common.ide.nodes.columnmetadatahandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import org.jetbrains.annotations.NotNull;

/**
 * Extends the raw generic parent; create casts the incoming node to a service node.
 */
public class RQLServiceColumnMetaDataHandler extends DataStructureColumnMetaDataHandler
{
    /**
     * Sentinels returned by askTableDefinitionSource in place of an option index; either one makes
     * create return null.
     */
    private static final int CANCELED_CHOICE = -1;
    private static final int NO_CHOICE_SELECTED = -2;

    /**
     * Stored by create and used for the dialog's owner and UI context.
     */
    private IDEContext context;

    @Override
    public ColumnMetaData create(IDEContext context, IDEDPSectionModel model, ColumnMetaDataHandlerNode node)
    {
        this.context = context;

        RQLServiceNode serviceNode = (RQLServiceNode) node;

        List<? extends IDEDataStructureEntry<?>> responseEntries = serviceNode.getResponseEntryList();
        List<? extends IDEDataStructureEntry<?>> requestEntries = serviceNode.getRequestEntryList();
        boolean hasResponseEntries = !responseEntries.isEmpty();
        boolean hasRequestEntries = !requestEntries.isEmpty();
        List<? extends IDEDataStructureEntry<?>> entries;
        // Exactly one non-empty list is taken without asking; when both are non-empty, or both are
        // empty, the user decides.
        if (hasResponseEntries && !hasRequestEntries)
        {
            entries = responseEntries;
        }
        else if (!hasResponseEntries && hasRequestEntries)
        {
            entries = requestEntries;
        }
        else
        {
            // Index 0 is the request option and 1 the response option, matching the order of the
            // options array; any other value, including a cancel, makes create return null with no
            // metadata.
            int choice = askTableDefinitionSource();
            switch (choice)
            {
            case 0:
                entries = requestEntries;
                break;
            case 1:
                entries = responseEntries;
                break;
            default:
                return null;
            }
        }

        ColumnMetaData columnMetaData = new ColumnMetaData();
        addEntries(context, columnMetaData, entries, "");
        return columnMetaData;
    }

    /**
     * Returns the index of the selected radio button, or a negative sentinel for cancel or no
     * selection.
     */
    private int askTableDefinitionSource()
    {
        ChoiceDialog.ChoiceDialogResult choiceResult = ChoiceDialog.showChoiceDialog(context.getIDEPanel(), context,
                UIText.DE("Tabellendefinition übernehmen"),
                UIText.DE("Bitte wählen Sie eine Tabellendefinition, die aus dem Element übernommen werden soll!"),
                new Data[] { UIText.DE("'Request'-Tabellendefinition wählen"), UIText.DE("'Response'-Tabellendefinition wählen") }
        );

        if (choiceResult.wasDialogCanceled())
        {
            return CANCELED_CHOICE;
        }

        LNRadioButton[] buttons = choiceResult.getButtons();

        // The buttons share one button group, so at most one is selected; the first selected index
        // is returned.
        for(int i = 0; i < buttons.length; i++)
        {
            if (buttons[i].isSelected())
            {
                return i;
            }
        }

        return NO_CHOICE_SELECTED;
    }


    /**
     * A small modal choice form: a bold message label above a panel of radio buttons that share
     * one button group.
     */
    private static final class ChoiceDialog
    {
        private LNLabel messageLabel;
        private InnerFormPanel radioPanel;
        private LNRadioButton[] radioButtons;
        private FormPanel formPanel;
        private UIContext uiContext;

        private ChoiceDialog(final UIContext uiContext, @NotNull Data message, @NotNull Data[] options)
        {
            messageLabel = LNLabel.createEmptyText();
            radioPanel = new InnerFormPanel();
            formPanel = new FormPanel(true);
            this.uiContext = uiContext;

            // buildLayout places the label and radio panel in the form first; the placeholder text
            // it sets on the label is replaced by the real message below.
            buildLayout();

            // clear radio panel
            radioPanel.removeAll();

            // Rows are added in option order, so button index i matches options[i].
            VerticalFormFlowLayout layout = VerticalFormFlowLayout.create(radioPanel, true, false, false, false);

            ButtonGroup grp = new ButtonGroup();

            messageLabel.setText(message);

            radioButtons = new LNRadioButton[options.length];

            for(int i = 0; i < options.length; i++)
            {
                radioButtons[i] = new LNRadioButton();
                radioButtons[i].setText(options[i]);
                grp.add(radioButtons[i]);
                layout.addRow(radioButtons[i]);
            }
        }

        private void buildLayout()
        {
            messageLabel.setText(Text.safeValueOf("message"));
            messageLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

            formPanel.add(0, 0, messageLabel);
            formPanel.add(0, 1, radioPanel);
        }

        /**
         * Blocks while the dialog is shown, then returns its cancel state together with the
         * buttons so the selection can be read afterwards.
         */
        private static ChoiceDialogResult showChoiceDialog(XComponent refComponent, final UIContext uiContext, @NotNull Data title, @NotNull Data message, @NotNull Data[] options)
        {
            ChoiceDialog component = new ChoiceDialog(uiContext, message, options);

            XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
                                                  .owner(refComponent.getXWindowOrNull())
                                                  .title(title)
                                                  .content(component.formPanel)
                                                  .onCommit(component::onCommit)
                                                  .create();
            // OK is the default button, so committing by Enter still goes through onCommit.
            dialog.setDefaultButton(dialog.getOkButton());
            dialog.show();

            return new ChoiceDialogResult(dialog.isCanceled(), component.radioButtons);
        }


        /**
         * The commit continuation is only run when a button is selected; otherwise hasSelection
         * shows an error and the commit does not go on.
         */
        public void onCommit(Runnable continuation)
        {
            if (hasSelection())
            {
                continuation.run();
            }
        }

        private boolean hasSelection()
        {
            for (LNRadioButton button : radioButtons)
            {
                if (button.isSelected())
                {
                    return true;
                }
            }

            LNOptionPane.showErrorMessage(uiContext.getUiContainer(), UIName.DE("Auswahl"), UIText.DE("Bitte wählen Sie eine Option!"));
            return false;
        }


        /**
         * Carries the cancel flag and the dialog's buttons rather than a chosen index.
         */
        static class ChoiceDialogResult extends DialogResult
        {
            LNRadioButton[] buttons;

            ChoiceDialogResult(boolean canceled, LNRadioButton[] buttonToSelect)
            {
                super(canceled);
                buttons = buttonToSelect;
            }

            LNRadioButton[] getButtons()
            {
                return buttons;
            }
        }
    }
}
