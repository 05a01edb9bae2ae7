/*
 * Static factories that wrap an editor in an IDETextScrollPane, register the pane for the editor's
 * property changes, and lay a ButtonOverlayPanel over it inside a BorderLayout container. The
 * debugger variant also attaches breakpoint support, which gets its name from a panel model and
 * clears all breakpoints when a chosen model property changes.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.text.IDETextScrollPane;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.panel.OverlayLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;

public class Editors {

    public static Container createOverlayScrollPane(Editor editor) {
        final EditorConfiguration configuration = editor.getConfiguration();
        final IDEContext ideContext = editor.getIDEContext();
        final boolean isLineNumber = configuration.isLineNumber();
        final SyntaxStyle syntaxStyle = configuration.getSyntaxStyle();

        // Line numbers and syntax style are read from the configuration once, when the pane is
        // built.
        final IDETextScrollPane scrollPane = new IDETextScrollPane(editor, isLineNumber, syntaxStyle);

        editor.addPropertyChangeListener(scrollPane);
        Container container = new Container();

        container.setLayout(new BorderLayout());
        // The overlay goes in the center, so it fills the whole container. The editor is passed as
        // the overlay's text component, which requires Editor to be a JTextComponent.
        container.add(OverlayLayoutManager.createOverlay(scrollPane, new ButtonOverlayPanel(ideContext.getXWindow(), editor)), BorderLayout.CENTER);
        return container;
    }

    public static Container createDebuggerPane(Editor editor, PanelModel panelModel, String propertyName, String nameString, Color backgroundColor) {
        final EditorConfiguration configuration = editor.getConfiguration();
        final IDEContext ideContext = editor.getIDEContext();
        final boolean isLineNumber = configuration.isLineNumber();
        final SyntaxStyle syntaxStyle = configuration.getSyntaxStyle();
        final IDETextScrollPane scrollPane = new IDETextScrollPane(editor, isLineNumber, syntaxStyle);
        // A null colour leaves the gutter's own background in place.
        if (backgroundColor != null) {
            scrollPane.getGutter().setBackground(backgroundColor);
        }
        // The supplier reads the name from the panel model on each call, so a changed entry is
        // seen without rebuilding the pane.
        editor.setBreakpointSupport(new BreakpointSupport(ideContext, editor, scrollPane, () -> (String) panelModel.get(nameString)));
        editor.addPropertyChangeListener(scrollPane);

        // A change to the watched property drops every breakpoint. The null check guards against
        // getBreakpointSupport returning null when the event fires.
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, e -> {
            BreakpointSupport breakpointSupport = editor.getBreakpointSupport();
            if (breakpointSupport != null) {
                breakpointSupport.removeAllBreakpoints();
            }
        });

        final Container container = new Container();
        container.setLayout(new BorderLayout());
        container.add(OverlayLayoutManager.createOverlay(scrollPane, new ButtonOverlayPanel(ideContext.getXWindow(), editor)), BorderLayout.CENTER);
        return container;
    }
}
