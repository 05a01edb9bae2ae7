/*
 * Places a code editor, wrapped in an overlay scroll pane, as a fillable row under a caption
 * label. The editor is built from the section model, the syntax style and the bound source code,
 * with autocompletion; the usable flag, true unless given, is applied after building. The two
 * static factories only fix the caption text and the style.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Container;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * A row builder for editors. Two static factories provide builders for a RQL and a SQL editor
 * instance.
 */
public class EditorRowBuilder implements RowBuilder {

    private final Data caption;
    private final String sourceCode;
    private final SyntaxStyle style;
    /**
     * When false, create passes it to editor.setUsable right after the editor is built.
     */
    private final boolean usable;

    public EditorRowBuilder(@NotNull Data caption,
            String sourceCode,
            SyntaxStyle style, boolean usable) {
        this.caption = caption;
        this.sourceCode = sourceCode;
        this.style = style;
        this.usable = usable;
    }

    public EditorRowBuilder(@NotNull Data caption,
            String sourceCode,
            SyntaxStyle style) {
        // Shortcut that leaves the editor usable.
        this(caption, sourceCode, style, true);
    }

    public static RowBuilder createSQL(String sourceCode) {
        return new EditorRowBuilder(UIText.DE("SQL-Abfrage:"), sourceCode, SyntaxStyle.JAVA);
    }

    public static RowBuilder createRQL(String sourceCode) {
        return new EditorRowBuilder(UIText.DE("RQL-Abfrage:"), sourceCode, SyntaxStyle.RQL);
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        Editor editor = new Editor.Builder(ctx)
                .panelModel(model)
                .style(style)
                .bindSourceCode(sourceCode)
                .withAutocompletion()
                .build();
        editor.setUsable(usable);
        // The scroll pane is what gets laid out, and DefaultActivatableComponent receives the
        // editor alongside it.
        Container editorScrollPane = Editors.createOverlayScrollPane(editor);
        // Added with addFillableRow and BOTH_FILL alignment, unlike the WEST-aligned rows the
        // other builders add.
        rowPanel.addFillableRow(
                LNLabel.createCaption(caption),
                new DefaultActivatableComponent<>(editorScrollPane, editor),
                FormAlignment.BOTH_FILL);
    }
}
