/*
 * Holds a dimension's code, a second name and a UI description, and supplies a Swing list cell
 * renderer that shows entries by their code.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.dataimport;

import com.calnolio.lisa.widgets.LNLabel;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

public class DimensionContainer {
        private Name code;
        private Name textName;
        private UIName description;

        public DimensionContainer(Name code, UIName description) {
            // Uses the code as the second name too, so both fields hold the same Name.
            this(code, code, description);
        }

        public DimensionContainer(Name code, Name textName, UIName description) {
            this.code = code;
            this.textName = textName;
            this.description = description;
        }

        public Name getCode() {
            return code;
        }

        public UIName getDescription() {
            return description;
        }

        /**
         * Returns the label itself for every cell, so each call must reset the background and text
         * or the previous cell's state would show through.
         */
        public static class DimensionCodeListCellRenderer extends LNLabel implements ListCellRenderer {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                // A selected row takes the list's selection colour. Otherwise the background is
                // set to null, which Swing treats as the parent's background.
                setBackground(isSelected ? list.getSelectionBackground() : null);
                if (value instanceof DimensionContainer) {
                    setText((Data) ((DimensionContainer) value).getCode());
                } else {
                    // Any value that is not a DimensionContainer is shown by its toString text,
                    // converted through Text.safeValueOf.
                    setText((Data) Text.safeValueOf(value.toString()));
                }

                return this;
            }
        }
    }
