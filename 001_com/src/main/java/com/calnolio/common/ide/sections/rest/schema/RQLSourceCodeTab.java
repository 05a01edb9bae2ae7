/*
 * Detail-panel tab that shows RQL source code in an RQL-styled editor. The editor is bound to one
 * model property for the source and another for compiler messages. Tabs are made through
 * createTabMetaInfo factories. When a generator function is supplied, a "Quellcode erzeugen" link
 * above the editor replaces the source with generated code, asking for confirmation first if the
 * existing code is not blank. The tab title turns red whenever the messages property holds a
 * non-empty list, and a change to that property triggers a visibility refresh.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.function.BiFunction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A detail panel tab used to display RQL source code.
 */
public class RQLSourceCodeTab extends AbstractIDEDetailPanelTab {

    /**
     * Name of the model property holding the compiler messages. It is read on each color query and
     * must hold a non-null List.
     */
    private final String messagesProperty;

    /**
     * Private, so tabs are created only through the factory lambdas returned by createTabMetaInfo.
     */
    private <T extends IDENode> RQLSourceCodeTab(IDEContext context, IDEDPSectionModel model, String sourceCodeProperty,
        String compilerMessagesProperty, @NotNull Data title, @Nullable BiFunction<T, NodeResolver, VarChar> generator)
    {
        super(context, model, title);
        messagesProperty = compilerMessagesProperty;

        // With a null generator no link row is added, and the editor is the tab's only row.
        if (generator != null) {
            LNHyperlink generateLink = new LNHyperlink(UIText.DE("Quellcode erzeugen"));
            generateLink.addActionListener(e -> generateSourceCode(generator, sourceCodeProperty));
            addRow(generateLink, FormAlignment.WEST);
        }

        Editor editor = new Editor.Builder(context)
            .panelModel(model)
            .style(SyntaxStyle.RQL)
            .bindSourceCode(sourceCodeProperty)
            .compilerMessage(compilerMessagesProperty)
            .build();

        model.registerAndExecutePropertyChangeListener(compilerMessagesProperty,
            (PropertyChangeEvent evt) -> fireVisibilityChanged());

        addFillableRow(Text.NIL, Editors.createOverlayScrollPane(editor), FormAlignment.BOTH_FILL);
    }

    public static IDEDetailPanelTab.TabMetaInfo createTabMetaInfo(String sourceCodeProperty,
        String compilerMessagesProperty, @NotNull Data title)
    {
        // Passes a null generator, so tabs built this way show the editor without the generate
        // link.
        return createTabMetaInfo(sourceCodeProperty, compilerMessagesProperty, title, null);
    }

    public static <T extends IDENode> IDEDetailPanelTab.TabMetaInfo createTabMetaInfo(String sourceCodeProperty,
        String compilerMessagesProperty, @NotNull Data title, BiFunction<T, NodeResolver, VarChar> generator)
    {
        // The returned lambda captures the property names, title and generator, so every tab it
        // builds shares them.
        return ((context, model) -> new RQLSourceCodeTab(context, model, sourceCodeProperty, compilerMessagesProperty,
            title, generator));
    }

    @Override
    public void activate() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    @Nullable
    public Color getForegroundColor() {
        List messages = (List)getDPSectionModel().getValue(messagesProperty);
        return messages.isEmpty() ? null : LookAndFeel.COLOR_FOREGROUND_RED;
    }

    private <T extends IDENode> void generateSourceCode(BiFunction<T, NodeResolver, VarChar> generator,
        String sourceCodeProperty)
    {
        // Pending edits are committed first, so the emptiness check below sees what is on screen
        // rather than an older model value.
        LNSwingUtilities.commitChanges(getPanel());

        VarChar existingCode = (VarChar)getDPSectionModel().getValue(sourceCodeProperty);
        boolean overwriteCode = true;

        // Whitespace-only source counts as empty and is overwritten without asking; anything else
        // needs a Yes in the dialog.
        if (!StringUtil.isEmpty(existingCode.stringValue().trim())) {
            overwriteCode = LNOptionPane.showYesNoDialog(getPanel(), UIText.DE("Quellcode erzeugen"),
                UITextBlock.DE("Diese Aktion ersetzt den bestehenden Quellcode.\nWollen Sie fortfahren?"));
        }

        if (overwriteCode) {
            // The raw BiFunction cast lets the current node be passed even though T is not known
            // here; the generator's result becomes the new property value.
            getDPSectionModel().set(sourceCodeProperty, ((BiFunction)generator).apply(
                getDPSectionModel().getCurrentNode(),
                getIDEContext().getExternalAccessManager().getNodeResolver()));
        }
    }
}
