/*
 * Gives every dimension member a symbol that reflects the state of its dimension: getSymbol asks
 * the nearest enclosing dimension element whether it is activated and returns the subclass's
 * doGetSymbol result either as is or wrapped as disabled. getDimensionElement finds that dimension
 * by walking up the parent chain.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.datamodel.olap.AbstractAnalysisServicesDataModelMember;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Common superclass for members of an Analysis Services dimension.
 * The symbol is shown disabled while the enclosing dimension is not activated.
 */
abstract class AbstractDimensionMember extends AbstractAnalysisServicesDataModelMember
{
    protected AbstractDimensionMember()
    {
    }

    protected AbstractDimensionMember(DOMImportExportHandler importExport, LNElement element)
    {
        super(importExport, element);
    }

    /**
     * Final, so every subclass goes through the activation check; a member with no dimension
     * ancestor makes this throw the IllegalStateException raised by getDimensionElement.
     */
    @Override
    @NotNull
    public final Symbol getSymbol()
    {
        try
        {
            if (getDimensionElement().isActivated())
                return doGetSymbol();
            else
                return Symbol.createDisabledSymbol(doGetSymbol());
        }
        catch (IllegalStateException e)
        {
            throw e;
        }
    }

    /**
     * Starts at the parent, not at this node, and returns the first dimension element found going
     * up; reaching the root without one throws IllegalStateException.
     */
    public AnalysisServicesDimensionElement getDimensionElement()
    {
        AbstractDOMNode node = getParent();
        while (node != null)
        {
            try
            {
                if (node instanceof AnalysisServicesDimensionElement)
                    return (AnalysisServicesDimensionElement) node;
            }
            catch (IllegalStateException e)
            {
                throw e;
            }
            node = node.getParent();
        }
        throw new IllegalStateException("snh: no AnalysisServicesDimensionElement found in Hierarchy!");
    }

    protected abstract Symbol doGetSymbol();
}
