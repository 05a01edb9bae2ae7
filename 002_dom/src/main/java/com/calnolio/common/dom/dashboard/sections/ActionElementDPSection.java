/*
 * Detail section for an action element: a combo box picks the action type, and the panels below
 * show only the inputs for that type, namely a target component for GO_TO, a task panel for
 * EXECUTE_TASK, a URL link with an edit link for OPEN_URL, and file and file-name references for
 * the three file actions. Each widget is bound to a key of the section model. One PropertyHandler
 * listens to four of those keys and re-runs the matching visibility and text updates, so a change
 * written to the model keeps the form in step. Widgets, listeners and tabs are only built when the
 * mode is a DP section, and kill checks the same condition.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.DashboardComponentElementValidator;
import com.calnolio.common.dom.dashboard.sections.actionpanels.ActionConfigurationTab;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.script.elements.properties.BinaryElementValidator;
import com.calnolio.common.dom.script.elements.properties.FileNameElementValidator;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

public class ActionElementDPSection extends DefaultDOMDPSection {

    private final ListSelectionField formatTypeField = new ListSelectionField();
    private final LNHyperlink targetLink = new LNHyperlink(UIText.DE("Gehe zu Ziel"));
    private final LNHyperlink urlLink = new LNHyperlink();
    private final LNHyperlink editUrlLink = new LNHyperlink(UIText.DE("Bearbeiten"));

    /**
     * This field and the next two are only assigned in DP-section mode and stay null otherwise,
     * which is why kill checks the mode before touching them.
     */
    private ActionConfigurationTab actionConfigTab;
    private TreeSelectionField targetSelectionField;
    private TaskPanel taskPanel;

    private final DOMDPSectionModel sectionModel;

    /**
     * The go-to, URL and file panels are stacked in one column; updateFormatVisibility shows at
     * most one of them, together with the task panel, for the selected action type.
     */
    private final InnerFormPanel goToPanel = new InnerFormPanel();
    private final InnerFormPanel urlPanel = new InnerFormPanel();
    private final InnerFormPanel filePanel = new InnerFormPanel();

    public ActionElementDPSection(final DOMUIContext ctx, final DOMDPSectionModel model, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
        super(ctx, model, getHelpID(ctx, HelpID.create("ReportBookDesigner.Action"), HelpID.create("ScriptDesigner.Action")), mode, options);

        this.sectionModel = model;
        if (mode.isDPSection()) {
            // The root node of the current DOM section scopes both the target tree and the task
            // panel.
            AbstractUIRootNode activeRootNode = (AbstractUIRootNode) ctx.getCurrentDOMSection().getCurrentDOMRoot();

            actionConfigTab = new ActionConfigurationTab(ctx, model);
            targetSelectionField = new DOMTreeSelectionField(model, "keyTargetElement",
                                                             new DashboardComponentElementValidator(model), activeRootNode.getRootElementUI());
            taskPanel = new TaskPanel(model, getUiContext(), activeRootNode,
                                          "keyTaskElement",
                                          "keyTaskParameterValueMap");

            // The items are the constants stored under keyAvailableActionType, and the cast
            // requires that value to be an EnumSet; the selection itself is written to
            // keySelectedFormatType.
            PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, "keySelectedFormatType");
            comboBoxModel.setItemList(((EnumSet<?>) model.get("keyAvailableActionType")).toArray());
            formatTypeField.setModel(comboBoxModel);
            formatTypeField.activate();

            // Set before any listener is attached, so the link shows a URL that is already stored.
            updateUrlText();

            // keyLookAndFeel is not handled here; it gets its own listener below because it drives
            // the UI configuration tab.
            final PropertyHandler handler = new PropertyHandler();
            model.getPropertyChangeFacade().addPropertyChangeListener("keySelectedFormatType", handler);
            model.getPropertyChangeFacade().addPropertyChangeListener("keyTargetElement", handler);
            model.getPropertyChangeFacade().addPropertyChangeListener("keyTaskElement", handler);
            model.getPropertyChangeFacade().addPropertyChangeListener("keyExternalURL", handler);

            attachListeners(ctx);

            // The layout places targetSelectionField and taskPanel, so it must run after they are
            // created; the two updates that follow then hide the panels of the other action types.
            initLayout();
            updateFormatVisibility();
            updateTargetVisibility();

            final UIConfigurationTab uiConfigTab = new UIConfigurationTab(ctx, model, ((ActionElement) model.getCurrentNode()).createUIConfigurationPanelConfig(), mode);
            // The text configuration is hidden when the look and feel is BackButton or NextButton
            // and shown for any other value.
            uiConfigTab.updateTextConfigurationVisibility(isLookAndFeelAllowed(model.get("keyLookAndFeel")));
            insertTab(0, uiConfigTab);

            // Both tabs are inserted at index 0, so the action tab ends up first and the UI
            // configuration tab second.
            insertTab(0, actionConfigTab);

            // Keeps the text configuration in step with the new look and feel value after each
            // change.
            model.getPropertyChangeFacade().addPropertyChangeListener("keyLookAndFeel", new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    uiConfigTab.updateTextConfigurationVisibility(isLookAndFeelAllowed(evt.getNewValue()));
                }
            });
        }
    }

    @Override
    public void kill() {
        // The base section is killed first; the widgets are then deactivated only in DP-section
        // mode, where they exist.
        super.kill();
        if (getMode().isDPSection()) {
            formatTypeField.deactivate();
            targetSelectionField.deactivate();
            taskPanel.deactivateTaskSelectionField();
        }
    }

    private void initLayout() {
        // Row 0 of the go-to panel holds a caption, the target selector and the "go to target"
        // link in three columns.
        FormLayout layout = FormLayout.createDefault(goToPanel);
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Komponente:")), FormAlignment.LABEL_WEST);
        layout.add(1, 0, targetSelectionField, FormLayout.WEST);

        layout.add(2, 0, targetLink);

        // The task panel arranges its own widgets.
        this.taskPanel.handleLayout();

        layout = FormLayout.createEmbeddedDefault(urlPanel);
        layout.add(0, 0, urlLink);
        layout.add(1, 0, editUrlLink);

        // One ColumnWidthController is shared by the file and file-name reference panels built
        // next.
        final FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController();
        final InputFieldReferencePanel binaryElementPanel = InputFieldReferencePanel.createInputFieldReferencePanel(sectionModel,
                "binaryElement", getUiContext(),
                UIText.DE("Datei:"), new BinaryElementValidator(), columnWidthController);

        final InputFieldReferencePanel filenameElementPanel = InputFieldReferencePanel.createInputFieldReferencePanel(sectionModel,
                "fileNameElement", getUiContext(),
                UIText.DE("Dateiname:"), new FileNameElementValidator(), columnWidthController);

        layout = FormLayout.createEmbeddedDefault(filePanel);
        layout.add(0, 0, binaryElementPanel);
        layout.add(0, 1, filenameElementPanel);

        final InnerFormPanel innerPanel = new InnerFormPanel();
        // The four panels are stacked top to bottom; hidden ones take no part in what the user
        // sees.
        final VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createEmbeddedDefault(innerPanel);
        flowLayout.addRow(goToPanel);
        flowLayout.addRow(taskPanel);
        flowLayout.addRow(urlPanel);
        flowLayout.addRow(filePanel);

        // The form does not track the viewport width, so content wider than the scroll pane can be
        // scrolled horizontally.
        final InnerFormPanel formPanel = new InnerFormPanel();
        formPanel.setScrollableTracksViewPortWidth(false);
        FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
        final LNScrollPane scrollPane = LNScrollPane.create(formPanel);

        // The "%1" placeholder is replaced by the caption, which leaves two trailing spaces
        // between it and the combo box.
        LNLabel label = LNLabel.createCaption(UIText.textGlobal("%1  ").param("%1", UIText.DE("Aktion:")).build());
        InnerFormPanel labelAndFormat = new InnerFormPanel();
        FormLayout btnLayout = FormLayout.create(labelAndFormat, FormGap.DEFAULT_GAP, true);
        btnLayout.add(0, 0, 1, 1, label, FormAlignment.WEST);
        btnLayout.add(1, 0, 1, 1, formatTypeField, FormAlignment.WEST);

        // Row 0 holds the caption and the type combo box, row 1 the stacked panels.
        formLayout.add(0, 0, 1, 1, labelAndFormat, FormLayout.WEST);
        formLayout.add(0, 1, 1, 1, innerPanel, FormLayout.WEST);

        // The configuration tab receives the scroll pane and the form layout to place them itself.
        actionConfigTab.initGui(scrollPane, formLayout, 2);
    }

    /**
     * Compares enum constants by reference; a null value counts as allowed and returns true.
     */
    private static boolean isLookAndFeelAllowed(final Object lookAndFeel) {
        return lookAndFeel != UIElement.LookAndFeelType.BackButton && lookAndFeel != UIElement.LookAndFeelType.NextButton;
    }

    /**
     * The "go to target" link appears only once a target element is stored.
     */
    private void updateTargetVisibility() {
        targetLink.setVisible(getDPSectionModel().get("keyTargetElement") != null);
    }

    /**
     * For example, OPEN_URL with no stored URL shows the URL panel with only the edit link, and
     * storing a URL then also shows the link. SAVE_FILE shows only the file panel, and a null type
     * hides all four panels.
     */
    private void updateFormatVisibility() {
        final ActionElement.ActionType actionType = (ActionElement.ActionType) sectionModel.get("keySelectedFormatType");

        goToPanel.setVisible(actionType == ActionElement.ActionType.GO_TO);
        this.taskPanel.setVisible(actionType == ActionElement.ActionType.EXECUTE_TASK);
        filePanel.setVisible(actionType == ActionElement.ActionType.SAVE_FILE || actionType == ActionElement.ActionType.CHANGE_FILE || actionType == ActionElement.ActionType.LOAD_FILE);

        if (actionType == ActionElement.ActionType.OPEN_URL) {
            boolean visible = sectionModel.get("keyExternalURL") != null;
            urlLink.setVisible(visible);
            editUrlLink.setVisible(true);
            urlPanel.setVisible(true);
        } else {
            urlPanel.setVisible(false);
        }
    }

    private void updateUrlText() {
        // Refreshes the link caption from the stored URL; the PropertyHandler calls this on every
        // keyExternalURL change.
        urlLink.setText(Text.safeValueOf((String) sectionModel.get("keyExternalURL")));
    }

    /**
     * The target link navigates, the URL link opens the URL, and the edit link opens the URL
     * dialog.
     */
    private void attachListeners(final DOMUIContext ctx) {
        targetLink.addActionListener(navigateListener);
        urlLink.addActionListener(openUrlListener);
        editUrlLink.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                showUrlDialog(ctx, sectionModel);
            }
        });
    }

    /**
     * Opens an OK/Cancel dialog with one empty text field. On commit, an empty or null entry shows
     * an error and t is not run; otherwise the URL is written to keyExternalURL, which makes the
     * PropertyHandler refresh the link text and visibility, and only then is t run.
     */
    private static void showUrlDialog(final UIContext context, final DOMDPSectionModel sectionModel) {

        final FormPanel formPanel = new FormPanel(true);
        final StringField urlField = new StringField();
        urlField.setPreferredWidth(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels());
        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("URL:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, 0, urlField);

        final XDialog dlg = DialogBuilder.forOKCancel(context).title(UIText.DE("URL bearbeiten")).owner(context).content(formPanel).onCommit(t -> {
            if (urlField.getValue() == null || ((String) urlField.getValue()).isEmpty()) {
                LNOptionPane.showErrorMessage(formPanel.getXWindow(), UIText.DE("URL bearbeiten"), UIText.DE("Bitte geben Sie eine URL an!"));
            } else {
                sectionModel.set("keyExternalURL", urlField.getStringValue());
                t.run();
            }
        }).create();
        dlg.show();
    }

    /**
     * Opens the URL of the element currently shown, using a new OpenURLAction for each click.
     */
    private final ActionListener openUrlListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            final OpenURLAction action = new OpenURLAction(getUiContext(), (ActionElement) getModel().getCurrentNode(), OpenURLAction.DEFAULT_VALUE_HELPER);
            action.actionPerformed(e);
        }
    };

    private final ActionListener navigateListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Compares identity hash codes of the event source and targetLink; any other source
            // falls back to keyTaskElement.
            final String key = System.identityHashCode(e.getSource()) == System.identityHashCode(targetLink) ? "keyTargetElement"
                                                                                                             : "keyTaskElement";

            // The node is dereferenced without a check; the target link is only visible while
            // keyTargetElement is set.
            final AbstractDOMNode node = (AbstractDOMNode) getDPSectionModel().get(key);
            getUiContext().navigateTo(new DOMNavigationPoint(node.getElementID(), getUiContext(), false));
        }
    };

    /**
     * Returns the same model object that the constructor received.
     */
    private DOMDPSectionModel getModel() {
        return sectionModel;
    }

    /**
     * A type change refreshes every panel and link. A URL change refreshes both the caption and
     * the visibility, because the URL link is shown only while a URL is stored. A task change lets
     * the task panel rebuild itself.
     */
    private final class PropertyHandler implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
            case "keySelectedFormatType":
                updateFormatVisibility();
                updateTargetVisibility();
                taskPanel.updateTaskHyperlinkVisibility();
                break;
            case "keyTargetElement":
                updateTargetVisibility();
                break;
            case "keyExternalURL":
                updateUrlText();
                updateFormatVisibility();
                break;
            case "keyTaskElement":
                taskPanel.updatePanel();
                break;
            default:
                break;
            }
        }
    }
}
