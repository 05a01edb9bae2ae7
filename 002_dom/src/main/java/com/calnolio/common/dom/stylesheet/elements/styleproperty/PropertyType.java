/*
 * Lists the kinds of style property a stylesheet entry can hold, and each constant is the factory
 * and table-editing profile for its kind. A constant builds a new StyleProperty or rebuilds one
 * from XML. It also supplies the cell format, the cell type and the adaption cell type that a
 * table uses to show and edit the value. Colour, font and border kinds are edited by picking a
 * node under the current DOM root's resource folder, and a validator checks the pick; the other
 * kinds use list, checkbox, text or number editors. StylePropertyContainer.loadProperties looks
 * constants up with valueOf on the XML type attribute, so renaming a constant breaks loading of
 * XML written under the old name.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.DoubleNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.DoubleNumberField;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Implements FormatableNode so constants can be shown as tree-table nodes; every constant shares
 * the row format ID and symbol defined near the end.
 */
public enum PropertyType implements FormatableNode {

    BACKGROUND_COLOR(UIText.DE("Hintergrundfarbe")) {
        // Each constant body declares its own field, so the colour, font and border kinds keep
        // separate cached formats, each built lazily from FORMAT_TRAVERSABLE_LEFT.cloneFormat().
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new PaintProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            // The paint, font and border kinds pass the import/export handler along with the
            // element; the plain-value kinds below (alignment, flags, graphic, distance) drop it
            // and pass only the element.
            return new PaintProperty(handler, element);
        }

        // Exactly five constants return true here: BACKGROUND_COLOR, FONT, FONT_COLOR,
        // TEXT_BACKGROUND_COLOR and BORDER, and each of them also overrides getAdaptionCellType.
        @Override
        public boolean adaptable() {
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }

            // The editor is set outside the null check, so it is rebuilt on every call. The
            // resource folder root comes from the context passed in, and a current root that is
            // not a StyleableDOMRootNode makes getResourceFolderRoot throw from here.
            cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(PropertyType.getResourceFolderRoot(context), colorValidator(), false));

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            // BACKGROUND_COLOR uses the paint cell types, while FONT_COLOR and
            // TEXT_BACKGROUND_COLOR share the colour ones, although all three create
            // PaintProperty.
            return paintCellType;
        }

        @Override
        public LNTableCellType getAdaptionCellType() {
            return paintAdaptionCellType;
        }
    },
    FONT(UIText.DE("Schrift")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new FontProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new FontProperty(handler, element);
        }

        @Override
        public boolean adaptable() {
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            }

            // Same per-call editor rebuild as the colour kinds, but fontValidator accepts only
            // FontConfigElement nodes.
            cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(PropertyType.getResourceFolderRoot(context), fontValidator(), false));

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return fontCellType;
        }

        @Override
        public LNTableCellType getAdaptionCellType() {
            return fontAdaptionCellType;
        }
    },
    FONT_COLOR(UIText.DE("Schriftfarbe")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new PaintProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new PaintProperty(handler, element);
        }

        @Override
        public boolean adaptable() {
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }
            // Same as BACKGROUND_COLOR: a colour validator and an editor rebuilt on each call
            // against the context's resource folder.
            cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(PropertyType.getResourceFolderRoot(context), colorValidator(), false));

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            // Shares colorCellType and colorAdaptionCellType with TEXT_BACKGROUND_COLOR.
            return colorCellType;
        }

        @Override
        public LNTableCellType getAdaptionCellType() {
            return colorAdaptionCellType;
        }
    },
    TEXT_BACKGROUND_COLOR(UIText.DE("Hintergrundfarbe der Schrift")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new PaintProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new PaintProperty(handler, element);
        }

        @Override
        public boolean adaptable() {
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }
            cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(PropertyType.getResourceFolderRoot(context), colorValidator(), false));

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return colorCellType;
        }

        @Override
        public LNTableCellType getAdaptionCellType() {
            return colorAdaptionCellType;
        }
    },
    TEXT_ALIGN(UIText.DE("Textausrichtung")) {

        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new TextAlignmentProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            // Only the element is needed, because TextAlignmentProperty.loadValue reads the
            // alignment from the element's value attribute as an enum name.
            return new TextAlignmentProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                // Set inside the null check, unlike the resource kinds, because the choices are
                // the fixed TextAlign constants and do not depend on the context.
                cellFormat.setCellEditor(new ListSelectionField(TextAlignmentProperty.TextAlign.values()));
            }

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return textAlignmentCellType;
        }
    },
    EDITABILITY(UIText.DE("Editierbarkeit")) {
        @Override
        public StyleProperty createStyleProperty() {
            return new EditabilityProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new EditabilityProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            // Returns the factory's shared checkbox format itself, with no cache per constant;
            // LINE_WRAP returns the same object.
            return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
        }

        @Override
        public LNTableCellType getCellType() {
            // EDITABILITY does not override adaptable, so it keeps false and the default
            // NO_COPY_PASTE_SUPPORTED adaption cell type.
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }
    },
    LINE_WRAP(UIText.DE("Zeilenumbruch")) {
        @Override
        public StyleProperty createStyleProperty() {
            return new LineWrapProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new LineWrapProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
        }

        @Override
        public LNTableCellType getCellType() {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }
    },
    IMAGE_SOURCE(UIText.DE("Grafik")) {
        @Override
        public StyleProperty createStyleProperty() {
            return new GraphicProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new GraphicProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            // The graphic is edited as plain left-aligned text, not picked from the resource tree,
            // so no context or validator is involved.
            return DataTypeCellFormatFactory.STRING_FORMAT_LEFT;
        }

        @Override
        public LNTableCellType getCellType() {
            return LNTableCellType.STRING_CELL_TYPE;
        }
    },
    DISTANCE_GRAPHIC_TEXT(UIText.DE("Abstand zwischen Grafik und Text")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new DistanceGraphicTextProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new DistanceGraphicTextProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                // The limits are 0 and positive infinity, so the editor's range has a floor of
                // zero and no upper bound.
                cellFormat.setCellEditor(new DoubleNumberField(new DoubleNumber(0d, 1, 5, true), 0d, Double.POSITIVE_INFINITY));

                cellFormat.setCellContentFormatter(new DefaultLNCellContentFormatter() {
                    @Override
                    public String toString(Object content) {
                        // Adds a centimetre suffix for display, and an empty cell shows as zero.
                        // For example, a Double content of 1.5 renders as "1.5 cm" and null
                        // renders as "0 cm".
                        return content != null ? content + " cm" : "0 cm";
                    }
                });
            }
            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return LNTableCellType.DOUBLE_CELL_TYPE;
        }
    },
    IMAGE_ALIGN(UIText.DE("Grafikausrichtung")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new ImageAlignProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new ImageAlignProperty(element);
        }

        @Override
        public LNCellFormat getCellFormat(DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                // Choices are the AlignSide constants; like TEXT_ALIGN, the editor is created once
                // because the list is fixed.
                cellFormat.setCellEditor(new ListSelectionField(ImageAlignProperty.AlignSide.values()));
            }

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return imageAlignmentCellType;
        }
    },
    BORDER(UIText.DE("Rahmen")) {
        private LNCellFormat cellFormat;

        @Override
        public StyleProperty createStyleProperty() {
            return new BorderProperty(this);
        }

        @Override
        public StyleProperty createStyleProperty(final DOMImportExportHandler handler, final LNElement element) {
            return new BorderProperty(handler, element);
        }

        @Override
        public boolean adaptable() {
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(final DOMUIContext context) {
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }
            // borderValidator accepts only BorderConfigElement nodes; as with the colour and font
            // kinds, the editor is rebuilt on each call.
            cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(PropertyType.getResourceFolderRoot(context), borderValidator(), false));

            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType() {
            return borderCellType;
        }

        @Override
        public LNTableCellType getAdaptionCellType() {
            return borderAdaptionCellType;
        }
    };

    /**
     * Localised label returned by toString; StylePropertyContainer.validateNode uses it to name a
     * property in its missing-value message.
     */
    private final UIText displayText;

    PropertyType(@NotNull final UIText text) {
        this.displayText = text;
    }

    /**
     * Builds a new property of this kind; StylePropertyContainer.insert calls it when a row is
     * added at a given index.
     */
    public abstract StyleProperty createStyleProperty();

    /**
     * Rebuilds a property from one StyleProperty XML element, after loadProperties has chosen this
     * constant by the element's type attribute.
     */
    public abstract StyleProperty createStyleProperty(final DOMImportExportHandler domImportExportHandler, final LNElement element);

    /**
     * Only the colour, font and border kinds read the context, to find the resource folder root;
     * the other kinds ignore it.
     */
    public abstract LNCellFormat getCellFormat(DOMUIContext context);

    public abstract LNTableCellType getCellType();

    @Override
    public String toString() {
        // Gives the localised label, not the constant name. loadProperties needs the name for
        // valueOf, so this output cannot be passed back into valueOf.
        return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }

    /**
     * Default for the kinds that have no adaption; the five resource-picking kinds override it to
     * return true.
     */
    public boolean adaptable() {
        return false;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    /**
     * Default for non-adaptable kinds; each constant whose adaptable() returns true overrides this
     * with its own adaption cell type.
     */
    public LNTableCellType getAdaptionCellType() {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    /**
     * Finds the node under which colour, font and border resources are picked. Only a
     * StyleableDOMRootNode provides one; any other current root throws IllegalArgumentException,
     * which reaches the caller of getCellFormat.
     */
    private static AbstractDOMNode getResourceFolderRoot(DOMUIContext context) {
        final AbstractDOMRootNode root = context.getCurrentDOMSection().getCurrentDOMRoot();
        if (root instanceof StyleableDOMRootNode) {
            return ((StyleableDOMRootNode) root).getResourceFolderRootElement();
        } else {
            throw new IllegalArgumentException("snh: unknown resource folder dom root " + ((Object) root).getClass().getName());
        }
    }

    /**
     * Each call returns a new validator. It throws SelectionException with a prompt when the last
     * component of the chosen tree path is not a FontConfigElement, so any other node type is
     * refused.
     */
    private static DOMTreeSelectionField.Validator fontValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection) throws SelectionException {
                if (!(selection.getTreePath().getLastPathComponent() instanceof FontConfigElement)) {
                    throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie eine Schrift!"));
                }
            }
        };
    }

    /**
     * Accepts any PaintConfigElement; BACKGROUND_COLOR, FONT_COLOR and TEXT_BACKGROUND_COLOR all
     * use it.
     */
    private static DOMTreeSelectionField.Validator colorValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection) throws SelectionException {
                if (!(selection.getTreePath().getLastPathComponent() instanceof PaintConfigElement)) {
                    throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie eine Farbe oder einen Farbverlauf!"));
                }
            }
        };
    }

    /**
     * Accepts only a BorderConfigElement as the last path component; only BORDER uses it.
     */
    private static DOMTreeSelectionField.Validator borderValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection) throws SelectionException {
                if (!(selection.getTreePath().getLastPathComponent() instanceof BorderConfigElement)) {
                    throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie einen Rahmen!"));
                }
            }
        };
    }

    /**
     * These are declared after the constants, so they are set only after all constants are built.
     * That works because the constant bodies read them only inside methods, never in constructors
     * or field initialisers.
     */
    private static final LNTableCellType borderCellType = LNTableCellType.createNonStringPastableCellType("borderType");

    private static final LNTableCellType colorCellType = LNTableCellType.createNonStringPastableCellType("colorType");

    private static final LNTableCellType paintCellType = LNTableCellType.createNonStringPastableCellType("paintType");

    private static final LNTableCellType fontCellType = LNTableCellType.createNonStringPastableCellType("fontType");

    private static final LNTableCellType textAlignmentCellType = LNTableCellType.createNonStringPastableCellType("textAlignmentType");

    private static final LNTableCellType imageAlignmentCellType = LNTableCellType.createNonStringPastableCellType("imageAlignmentType");

    /**
     * Adaption cell types for the colour, paint, font and border families, returned only by the
     * getAdaptionCellType overrides of the five adaptable constants.
     */
    private static final LNTableCellType colorAdaptionCellType = LNTableCellType.createNonStringPastableCellType("colorAdaptionType");

    private static final LNTableCellType paintAdaptionCellType = LNTableCellType.createNonStringPastableCellType("paintAdaptionType");

    private static final LNTableCellType fontAdaptionCellType = LNTableCellType.createNonStringPastableCellType("fontAdaptionType");

    private static final LNTableCellType borderAdaptionCellType = LNTableCellType.createNonStringPastableCellType("borderAdaptionType");
}
