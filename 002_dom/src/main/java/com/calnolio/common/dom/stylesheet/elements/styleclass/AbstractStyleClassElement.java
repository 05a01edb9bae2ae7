/*
 * Base for style-class nodes in the DOM tree. It fixes how they show there: the blue content row
 * format, the grey bullet symbol, and the node itself as the data item for every column. It acts
 * as its own GUI controller. It also holds the has-style-properties flag and the property
 * container; nothing here sets them, so subclasses must.
 */
package com.calnolio.common.dom.stylesheet.elements.styleclass;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.lisa.util.Resources;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractStyleClassElement extends AbstractDOMNode implements DOMGUIController {
    // data members
    protected boolean hasStyleProperties;
    protected StylePropertyContainer stylePropertyContainer;
    // constructors
    public AbstractStyleClassElement() { super(); }
    public AbstractStyleClassElement(DOMImportExportHandler importExportHandler, LNElement xml) {
        super(importExportHandler,xml);
    }

    /**
     * Subclasses report whether the class is public; StyleClassElement returns its stored flag.
     */
    public abstract boolean isPublic();
    // public methods
    public DOMGUIController getGUIController() { return this; }
    // implementation of interface
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }
    @NotNull
    public Symbol getSymbol() {
        return Symbol.BULLET_GREY_16;
    }
    public Object getDataItem(DOMUIContext uiContext, int columnNr) { return this; }

    public boolean hasStyleProperties() { return hasStyleProperties; }
    public StylePropertyContainer getStylePropertyContainer() {return stylePropertyContainer;}

    /**
     * Killing the node needs no cleanup at this level.
     */
    protected void doKill(DOMExecutionContext executionContext) {}

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_2;
    }
}
