/*
 * The root folder of the rule tree. It offers the same new-rule and new-folder entries and paste
 * targets as RuleFolderElement and keeps an activation state so it can serve as a
 * DeactivatableElementParent. Unlike a folder, it has no milestone or instance document
 * configuration, and its menu lacks cut, copy, delete and rename.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RuleRootElement extends AbstractDOMRootFolderNode implements DeactivatableElementParent {

	private static final long serialVersionUID = 4562894268310087931L;

	/**
	 * Null is allowed; as in RuleFolderElement, only a change of reference fires nodeChanged.
	 */
	private RuleActivationHandler.@Nullable ActiveState activeState;

	public RuleRootElement(@NotNull UIName name) {
		super(name);
		
	}

    public RuleRootElement(DOMImportExportHandler importHandler, LNElement pEl) {
        super(importHandler, pEl);
    }

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean noSplitPane, DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
		// Uses the generic root-folder detail section, tied to the rules help topic.
		return new DOMRootFolderDPSection(uiContext, model, noSplitPane, HelpID.create("ReportBookDesigner.Rules"), guiMode, options);
	}

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("Ordner");
	}

    @Override
    public RuleActivationHandler.@Nullable ActiveState getActiveState() {
        return activeState;
    }

    @Override
    public void setActiveState(RuleActivationHandler.@Nullable ActiveState state, DOMExecutionContext ctx) {
        if (activeState != state) {
            activeState = state;
            nodeChanged(ctx);
        }
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
		// folder list
		UserActionList result = new UserActionList();
		result.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
		result.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));
		result.addSeparator();
		// Shares RuleFolderElement.folderConfiguration, so new folders are created the same way at
		// the root as inside a folder.
		result.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection, this, RuleElement.ruleConfiguration,
				DOMUserActions.NewNodeConfiguration.SEPARATOR, RuleFolderElement.folderConfiguration));
		result.addSeparator();
		result.add(new DOMUserActions.PasteUserAction(explorerDetailSection, this, RuleFolderElement.class, RuleElement.class));
		result.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
        result.addSeparator();

		// The activation toggle appears only when the root has children.
		if (!getChildren().isEmpty()) {
            result.add(new RuleActivationHandler.DeActivateParentUserAction(explorerDetailSection, this));
        }

		return result;
	}

}
