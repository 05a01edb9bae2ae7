/*
 * Builds the configuration tab for an IMDB schema node in a detail panel. It has three labeled
 * rows: a builder-key field bound to the model key propIMDBBuilderKey, a group for generating
 * container classes, and a group of links that generate stubs and import, list, remove and inspect
 * compiled Java classes attached to the schema. The constructor binds the field and info label to
 * model keys, then buildLayout attaches to each link an action that captures the schema node
 * current at that moment and arranges the groups. After that, shouldSetUsable makes every
 * hyperlink usable only while the model's current node is an RQLSchemaNode.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rest.actionlistener.GenerateContainerCodeIDEUserAction;
import com.calnolio.common.ide.sections.rest.actionlistener.GenerateResourceStubCodeIDEUserAction;
import com.calnolio.common.ide.sections.rest.actionlistener.ShowClassesActionListener;
import com.calnolio.common.ide.sections.rest.actionlistener.UploadClassesActionListener;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.ID;
import ln.base_data.text.Text;

public class IMDBSchemaConfigurationTab extends AbstractIDEDetailPanelTab{

    /**
     * The constructor reference serves as the factory, since its (context, model) signature
     * matches what the meta info needs to create the tab.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IMDBSchemaConfigurationTab::new;

    /**
     * Created in the constructor rather than inline because it needs the IDEContext passed in
     * there.
     */
    private final PanelDataField builderKeyField;
    /**
     * Shows the text of model key propClassImportInfoLabelTextKey and sits in the import group's
     * grid at (1,1), beside importLink at (0,1).
     */
    private final PanelLabel importInfoLabel = new PanelLabel();

    private final LNHyperlink generateServerLink = new LNHyperlink(UIText.DE("Erzeugen (Server)"), UIText.DE("Erzeugt Container-Klassen für den Server zum Transport der Daten zwischen Client und Server."));
    /**
     * Has no tooltip and is only placed in the layout when running in a development environment.
     */
    private final LNHyperlink generateClientLink = new LNHyperlink(UIText.DE("Erzeugen (Client)"));
    private final LNHyperlink generateStubsLink = new LNHyperlink(UIText.DE("Stubs erzeugen"), UIText.DE("Generiert automatisch vorgefertigte Java-Klassen für RQL-Ressourcen und RQL-Services."));
    private final LNHyperlink importLink = new LNHyperlink(UIText.DE("Importieren"), UIText.DE("Hängt die kompilierten Java-Klassen an dieses IMDB-Schema an."));
    private final LNHyperlink showLink = new LNHyperlink(UIText.DE("Anzeigen"), UIText.DE("Zeigt die Liste aller angehängten Java-Klassen für dieses IMDB-Schema."));
    private final LNHyperlink removeLink = new LNHyperlink(UIText.DE("Entfernen"), UIText.DE("Löscht die angehängten Java-Klassen."));
    private final LNHyperlink inspectLink = new LNHyperlink(UIText.DE("Überprüfen"), UIText.DE("Prüft die angehängten Java-Klassen gegen den REST-Vertrag."));

    public IMDBSchemaConfigurationTab(final IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Konfiguration"));

        builderKeyField = new PanelDataField(context, UserDefinedDataType.valueOf(ID.TYPE));
        // Binding the field to the model key lets it read and write that model property.
        builderKeyField.setModelAndKey(model, "propIMDBBuilderKey");
        importInfoLabel.setModelAndKey(model, "propClassImportInfoLabelTextKey");

        // Runs after the bindings, so the components it places are already tied to the model.
        buildLayout(context, model);
    }

    @Override
    public void activate() {
        // nothing to do
    }

    @Override
    public void deactivate() {
        // nothing to do
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean modelState) {
        // The model state is ignored for hyperlinks: for any current node that is not an
        // RQLSchemaNode, every link stays unusable even when modelState is true.
        if (usable instanceof LNHyperlink) {
            return getDPSectionModel().getCurrentNode() instanceof RQLSchemaNode;
        } else {
            // Non-link usables, such as builderKeyField, follow the base class rule.
            return super.shouldSetUsable(usable, modelState);
        }
    }

    private void buildLayout(final IDEContext context, IDEDPSectionModel model) {
        final InnerFormPanel builderKeyPanel = new InnerFormPanel();
        FormLayout gridLayout = FormLayout.createEmbeddedDefault(builderKeyPanel);
        gridLayout.add(0, 0, builderKeyField, FormAlignment.HORIZONTAL_FILL);

        // The current node must be an IMDBSchemaNode when the tab is built, or the cast throws
        // ClassCastException. Every listener below keeps this one node object, even if the model
        // later moves to another node.
        final IMDBSchemaNode imdbSchemaNode = (IMDBSchemaNode) model.getCurrentNode();
        // The boolean tells the action which code to generate: false for the server link here,
        // true for the client link on the next line.
        generateServerLink.addActionListener(new GenerateContainerCodeIDEUserAction(context, imdbSchemaNode, false));
        generateClientLink.addActionListener(new GenerateContainerCodeIDEUserAction(context, imdbSchemaNode, true));
        final InnerFormPanel generatePanel = new InnerFormPanel();
        gridLayout = FormLayout.createEmbeddedDefault(generatePanel);
        gridLayout.add(0, 0, generateServerLink);
        // The server link is always present, while the client link appears below it only in a
        // development environment.
        if(DevelopmentServiceUtil.isDevelopmentEnvironment()){
            gridLayout.add(0, 1, generateClientLink);
        }

        generateStubsLink.addActionListener(new GenerateResourceStubCodeIDEUserAction(context, imdbSchemaNode));

        // The tab's own panel is handed to the listeners below, so their dialogs have a parent
        // component.
        final FormPanel panel = getPanel();
        importLink.addActionListener(new UploadClassesActionListener(context, panel, imdbSchemaNode));
        showLink.addActionListener(new ShowClassesActionListener(context, panel, imdbSchemaNode));
        removeLink.addActionListener(event -> {
            // Classes are deleted only when the user answers yes; closing or answering no leaves
            // them attached.
            if (LNOptionPane.showYesNoDialog(panel, UIName.DE("Entfernen"), UIText.DE("Sollen die importierten Klassen wirklich entfernt werden?"))) {
                imdbSchemaNode.deleteClasses(context);
            }
        });
        inspectLink.addActionListener(event -> imdbSchemaNode.inspectClasses(context, panel, true));
        // The import group stacks its links in column 0, rows 0 to 4, with the info label as the
        // only entry in column 1.
        final InnerFormPanel importClassesPanel = new InnerFormPanel();
        gridLayout = FormLayout.createEmbeddedDefault(importClassesPanel);
        gridLayout.add(0, 0, generateStubsLink);
        gridLayout.add(0, 1, importLink);
        gridLayout.add(1, 1, importInfoLabel);
        gridLayout.add(0, 2, showLink);
        gridLayout.add(0, 3, removeLink);
        gridLayout.add(0, 4, inspectLink);

        // The rows appear in this order: builder key, container classes, compiled classes.
        addRow(Text.valueOf("IMDBBuilder:"), builderKeyPanel, FormAlignment.HORIZONTAL_FILL);
        addRow(UIText.DE("Container-Klassen:"), generatePanel, FormAlignment.HORIZONTAL_FILL);
        addRow(UIText.DE("Kompilierte Java-Klassen:"), importClassesPanel, FormAlignment.HORIZONTAL_FILL);
    }

}
