/*
 * Configures a query provider node whose RQL query is either assembled from an RQL resource, a URI
 * path field and a field wizard, or typed directly. A mode selector and the stored
 * propIsIndividualInput flag are kept in step in both directions: choosing a mode writes the flag,
 * and while the tab is active, a flag change selects the matching mode. applyInputMode shows
 * either the resource, path and fields rows or the base statement editor, and moves the shrinkable
 * row to match. The base editor and a second editor in the fields tabs both bind to
 * queryStatement.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryWizardDelegate;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.IDETabbedPaneModel;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/**
 * QueryProviderNodeConfigTab for RQL Queries.
 */
public class RQLQueryProviderNodeConfigTab extends QueryProviderNodeConfigTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RQLQueryProviderNodeConfigTab::new;

    // -- CONSTRUCTION ------------------------------------------------------

    private final NodeReferencePanel resourceReferencePanel;
    private final NodeReferencePanel uriPathReferencePanel;
    /**
     * Holds the InputMode values in declaration order, so index 0 is RQL_RESOURCE and index 1 is
     * INDIVIDUAL; inputModeListener relies on this order.
     */
    private final ListSelectionField inputModeSelector = new ListSelectionField(InputMode.values());
    /**
     * A second editor bound to the same queryStatement key as the base editor, shown as a tab
     * beside the field wizard.
     */
    private final Editor queryTabStatementEditor;


    private final LNLabel uriPathLabel = LNLabel.createCaption(UIText.DE("URI-Pfad:"));
    private final LNLabel fieldsLabel = LNLabel.createCaption(UIText.DE("Felder:"));
    private final LNTabbedPane fieldsTabs;

    /**
     * Maps the new flag to a mode: true selects index 1, INDIVIDUAL, and false selects index 0,
     * RQL_RESOURCE. The new value is cast to Bool, so the property must not change to null or to
     * another type.
     */
    private final PropertyChangeListener inputModeListener = event -> {
        boolean isIndividualInput = ((Bool) event.getNewValue()).isTrue();
        inputModeSelector.setSelectedIndex(isIndividualInput ? 1 : 0);
        applyInputMode(isIndividualInput ? InputMode.INDIVIDUAL : InputMode.RQL_RESOURCE);
    };

    public RQLQueryProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, SyntaxStyle.RQL);
        IDETabbedPaneModel tabbedPaneModel = new IDETabbedPaneModel();
        tabbedPaneModel.addTab(new RQLQueryWizardPanel(ideContext, dpSectionModel), UIText.DE("Felder"));
        queryTabStatementEditor = new Editor.Builder(ideContext)
                .panelModel(dpSectionModel)
                .style(SyntaxStyle.RQL)
                .bindSourceCode("queryStatement")
                .withAutocompletion()
                .build();
        // The wizard panel is the first tab and this editor the second.
        tabbedPaneModel.addTab(Editors.createOverlayScrollPane(queryTabStatementEditor), UIText.DE("RQL-Abfrage"));
        fieldsTabs = new LNTabbedPane(tabbedPaneModel, 1);
        // Only REST objects, object classes and singletons that RQLQueryWizardDelegate accepts can
        // be picked; the hint text names those three kinds.
        resourceReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, Arrays.asList(NodeClassType.REST_OBJECT, NodeClassType.REST_OBJECT_CLASS, NodeClassType.REST_SINGLETON))
                .modelAndKey(dpSectionModel, "propResourceReference")
                .nodeClasses(AbstractRoleOperationsResourceNode.class)
                .nodeConstraint(RQLQueryWizardDelegate::isSelectableResource)
                .hintMessage(UIText.DE("Bitte wählen Sie ein Element vom Typ 'RQL-Klasse', 'RQL-Objekt' oder 'Singleton'!"))
                .build(ideContext);
        // Picks the field node for the URI path, limited to fields that RQLQueryWizardDelegate
        // accepts; bound to propURIPathReference.
        uriPathReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
                .modelAndKey(dpSectionModel, "propURIPathReference")
                .nodeClasses(IDEFieldNode.class)
                .nodeConstraint(RQLQueryWizardDelegate::isSelectableField)
                .build(ideContext);
        // The initial mode comes from the stored flag, which must be a non-null Bool.
        inputModeSelector.getOriginalModel().setSelectedItem(((Bool) dpSectionModel.get("propIsIndividualInput")).isTrue() ? InputMode.INDIVIDUAL : InputMode.RQL_RESOURCE);
        // A user's choice is applied at once and written back as a Bool that is true only for
        // INDIVIDUAL.
        inputModeSelector.addActionListener(e -> {
            InputMode inputMode = (InputMode) inputModeSelector.getSelectedItem();
            applyInputMode(inputMode);
            dpSectionModel.set("propIsIndividualInput", Bool.valueOf(inputMode.equals(InputMode.INDIVIDUAL)));
        });

        // Rows are built only after every field above exists, because addQueryRows lays them out.
        buildRows();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean isUsable) {
        // The query tab's statement editor is excluded from usability changes; its visibility
        // is handled by the "applyInputMode" method.
        return usable != queryTabStatementEditor && super.shouldSetUsable(usable, isUsable);
    }

    @Override
    public void activate() {
        super.activate();
        // The flag listener exists only while the tab is active and is removed again in
        // deactivate, so one activation adds one registration.
        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("propIsIndividualInput", inputModeListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener("propIsIndividualInput", inputModeListener);
    }

    @Override
    protected Data getTestHyperlinkText() {
        return UIText.DE("RQL-Abfrage testen");
    }

    @Override
    protected Data getQueryLabelCaption() {
        // Returns Text.NIL instead of a caption, because the mode selector row above already
        // carries the query label.
        return Text.NIL;
    }

    @Override
    protected void addQueryRows() {
        // Final row order: mode selector, resource reference, URI path, field tabs, then the base
        // editor row and test link from super.addQueryRows.
        addRow(UIText.DE("RQL-Abfrage:"), inputModeSelector, FormAlignment.WEST);
        addRow(resourceReferencePanel, FormAlignment.WEST);
        addRowWithLabel(uriPathLabel, uriPathReferencePanel, FormAlignment.WEST);
        addRowWithLabel(fieldsLabel, fieldsTabs, FormAlignment.BOTH_FILL);
        super.addQueryRows();
    }

    @Override
    protected TestQueryAction getTestAction(IDEContext ideContext) {
        return new TestRQLQueryAction(ideContext, (StatementContainingNode) getDPSectionModel().getCurrentNode());
    }

    // -- INTERNAL METHODS -----------------------------------------------------

    private void buildRows() {
        addMainConfigurationRows();
        addQueryRows();
        // The initial mode is applied only after all rows exist, because it hides rows and chooses
        // which row shrinks.
        applyInputMode((InputMode) inputModeSelector.getSelectedItem());
    }

    private void applyInputMode(InputMode inputMode) {
        // Example: for INDIVIDUAL, isResourceMode is false, so the resource, URI path and fields
        // rows are hidden, the two reference panels become unusable, and the statement editor is
        // shown.
        boolean isResourceMode = inputMode == InputMode.RQL_RESOURCE;
        // resource reference
        resourceReferencePanel.setUsable(isResourceMode);
        resourceReferencePanel.setVisible(isResourceMode);
        // uri path reference
        uriPathLabel.setVisible(isResourceMode);
        uriPathReferencePanel.setUsable(isResourceMode);
        uriPathReferencePanel.setVisible(isResourceMode);
        // fields rql tabbed panel
        fieldsLabel.setVisible(isResourceMode);
        fieldsTabs.setVisible(isResourceMode);

        // Individual RQL statement editor
        getStatementField().setVisible(!isResourceMode);
        if (isResourceMode) {
            // In resource mode the field tabs become the row that shrinks, with 0 passed as given.
            // In individual mode the editor's scroll pane takes that role again, with 40 as in the
            // base class.
            setRowToCrunchIfNecessary(fieldsTabs, 0);
        } else {
            setRowToCrunchIfNecessary(getScrollPane(), 40);
        }
    }

    // -- INNER CLASSES -----------------------------------------------------

    private enum InputMode {
        /**
         * Each constant overrides toString to return its localised display text, which is what the
         * selector lists.
         */
        RQL_RESOURCE {
            @Override
            public String toString() {
                return DisplayDataFormatContextManager.toDisplayString(UIText.DE("RQL-Ressource"));
            }
        },
        INDIVIDUAL {
            @Override
            public String toString() {
                return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Individuell"));
            }
        }
    }
}
