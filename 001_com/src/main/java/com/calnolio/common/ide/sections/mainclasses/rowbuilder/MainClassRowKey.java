/*
 * Enum whose constants each wrap one RowBuilder and double as the key of the row that builder
 * adds. create and setRowKey delegate to the wrapped builder. The static initializer runs once,
 * after all constants exist, and hands each constant itself as row key; a builder that uses its
 * key, such as FWHVersionRowBuilder, therefore adds its row under the matching constant. Several
 * constants reuse NodeReferenceRowBuilder with different captions, node class types, model keys
 * and modes.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;

import java.util.Arrays;
import java.util.Collections;

import ln.base_data.i18n.UIText;

/**
 * Row keys for main class sections, each delegating to a {@link RowBuilder} for basic properties like
 * program name and ID, deployment and usage.
 */
public enum MainClassRowKey implements RowBuilder {

    /**
     * Each builder instance is created once together with its constant and reused for every create
     * call made through that constant.
     */
    PROGRAM_NAME(new ProgramNameRowBuilder()),
    PROGRAM_ID(new ProgramIDRowBuilder()),
    PROGRAM_IDENTIFIER(new ProgramIdentifierRowBuilder()),
    LICENSE_TYPE(new LicenseTypeRowBuilder()),
    DEPLOYMENT_CLASS(new DeploymentClassRowBuilder()),
    DATABASE_USAGE(new DatabaseUsageRowBuilder()),
    IMDB_MODULE(new IMDBModuleRowBuilder()),

    // reference to deletion task of application
    DELETE_TASK_REFERENCE(new NodeReferenceRowBuilder.Builder(
            UIText.DE("Aufgabe beim Löschen:"), NodeClassType.TASK,
            "deleteTask", NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
            .build()),

    // reference to initial task of application
    INITIAL_TASK_REFERENCE(new NodeReferenceRowBuilder.Builder(
            UIText.DE("Aufgabe beim Instanziieren:"), NodeClassType.TASK,
            "initialTask", NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
            .build()),

    FWH_VERSION(new FWHVersionRowBuilder()),

    HELP(new HelpRowBuilder()),

    /**
     * Unlike the delete and initial task rows, this passes the Builder to a
     * NodeReferenceRowBuilder constructor rather than calling build().
     */
    EXECUTE_TASK(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Folgende Aufgabe ausführen:"),
            NodeClassType.TASK, "startTask", NodeReferencePanel.NodeReferencePanelMode.MANDATORY))),

    /**
     * Accepts either THEATER or THEATER_VISUAL nodes, and a reference is mandatory.
     */
    THEATER_REFERENCE(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Benutzeroberfläche anzeigen:"),
            Arrays.asList(NodeClassType.THEATER, NodeClassType.THEATER_VISUAL),
            "propertyTheaterReference", NodeReferencePanel.NodeReferencePanelMode.MANDATORY))),

    // configuration theater of application
    CONFIGURATION_THEATER(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
            UIText.DE("Theater im Rahmen der Verwendung anzeigen:"),
            Arrays.asList(NodeClassType.THEATER, NodeClassType.THEATER_VISUAL),
            "configurationTheater", NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))),

    // execution theater of application
    EXECUTION_THEATER(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
            UIText.DE("Theater im Rahmen der Ausführung anzeigen:"),
            Arrays.asList(NodeClassType.THEATER, NodeClassType.THEATER_VISUAL),
            "executionTheater", NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))),

    STYLE_SHEET(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("Stylesheet:"),
            Collections.singletonList(NodeClassType.STYLE_SHEET), "styleSheetEntryChipStyleSheetNode", NodeReferencePanel.NodeReferencePanelMode.MANDATORY))),

    /**
     * The lone semicolon ends the constant list so that the field, constructor and methods can
     * follow.
     */
    ;

    /**
     * Holds the builder that does the actual work; set once in the constructor and never replaced.
     */
    private final RowBuilder rowBuilder;

    MainClassRowKey(RowBuilder rowBuilder) {
        this.rowBuilder = rowBuilder;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel sectionModel) {
        // Pure delegation: the rows added to rowPanel are exactly those the wrapped builder adds.
        rowBuilder.create(rowPanel, globalContext, sectionModel);
    }

    @Override
    public void setRowKey(Object rowKey) {
        // Forwards the key to the wrapped builder, which may store it or ignore it.
        rowBuilder.setRowKey(rowKey);
    }

    static {
        // values() is safe here because static initializers run after all enum constants are
        // built. For example, FWH_VERSION.setRowKey(FWH_VERSION) stores FWH_VERSION in its
        // FWHVersionRowBuilder, which then adds its row under that key.
        for (RowBuilder rowBuilder : values()) {
            rowBuilder.setRowKey(rowBuilder);
        }
    }
}
