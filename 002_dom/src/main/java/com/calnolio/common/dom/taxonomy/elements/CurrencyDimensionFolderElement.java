/*
 * A folder node inside a currency dimension tree that differs from its base only in its context
 * menu. The menu can create currency elements, formula elements and nested currency folders. Paste
 * accepts exactly those three node classes, and the deactivate entry appears only when the folder
 * has children.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * A folder in a currency dimension
 */
public class CurrencyDimensionFolderElement extends DimensionElementFolderElement
{
    private static final long serialVersionUID = -4664765406410963221L;

    public CurrencyDimensionFolderElement()
    {
    }

    public CurrencyDimensionFolderElement(DOMImportExportHandler domImportExportHandler, LNElement element)
    {
        super(domImportExportHandler, element);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection)
    {
        UserActionList userActionList = new UserActionList();
        userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
        userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));

        userActionList.addSeparator();
        // The "new" submenu lists a currency, a formula element, a separator and then a nested
        // folder.
        userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(
            explorerDetailSection,
            this,
            new CurrencyDimensionElementNode.NewCurrencyDimensionElementNodeConfiguration(explorerDetailSection.getUIContext()),
            new FormulaDimensionElementElement.NewFormulaDimensionElementElementConfiguration(explorerDetailSection.getUIContext()),
            DOMUserActions.NewNodeConfiguration.SEPARATOR,
            new DOMUserActions.NewNodeConfiguration<>(CurrencyDimensionFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16))
        );

        userActionList.addSeparator();
        userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, true));
        userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, false));
        // Paste is limited to currency elements, currency folders and formula elements.
        userActionList.add(new DOMUserActions.PasteUserAction(explorerDetailSection, this, CurrencyDimensionElementNode.class, CurrencyDimensionFolderElement.class, FormulaDimensionElementElement.class));
        userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
        // Uses the shared delete action, not the currency-specific one with its usage warning.
        userActionList.add(DefaultLNTaxEditController.createDeleteNodeUserAction(explorerDetailSection, this));

        userActionList.addSeparator();
        userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, this));
        // The deactivate entry acts on the children, so it is left out when the folder is empty.
        if (!getChildren().isEmpty())
        {
            userActionList.add(new RuleActivationHandler.DeActivateParentUserAction(explorerDetailSection, this));
        }
        return userActionList;
    }
}
