/*
 * Upgrades a stored ActionElement's XML to the next format by copying its attributes and then
 * rewriting a few legacy values; downgrading only copies attributes back. The old selectedURL
 * value is also written as externalURL, the action type CLOSE_SCENE becomes BACK_IN_HISTORY, and
 * the nested ActionConfiguration is either created from the resulting action type or edited on the
 * old child element.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashSet;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ActionElementConverter extends ContentHandlingElementConverter
{

	private static final Set<String> taskBeforeCloseNames = new HashSet<String>();
	
	static
	{
		taskBeforeCloseNames.add("taskInputBeforeClose");
		taskBeforeCloseNames.add("taskOutputBeforeClose");
		taskBeforeCloseNames.add("taskInputAfterClose");
	}
	
	public ActionElementConverter()
	{
		super("com.calnolio.dom.dashboard.elements.ui.ActionElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		copyAttributes(old, _new);
		
		// Adds the stored URL under the attribute name externalURL.
		if(XMLUtil.containsAttribute(old, "selectedURL"))
			_new.setAttribute("externalURL", old.getValue("selectedURL"));
		
		// This overrides the copied type and must run before the configuration is built below,
		// since that reads selectedActionType from _new; a CLOSE_SCENE action therefore gets a
		// BACK_IN_HISTORY configuration.
		if(Util.equals(old.getValue("selectedActionType"), "CLOSE_SCENE"))
			_new.setAttribute("selectedActionType", ActionElement.ActionType.BACK_IN_HISTORY.name());
				
		final LNElement oldConfigElement = old.getChild("ActionConfiguration");
		if(oldConfigElement == null)
		{
			// With no stored configuration, the default one for the action type's stage action
			// type is created; Enum.valueOf throws if the stored value names no ActionType
			// constant.
			LNElement actionConfig = ActionElement.ActionType.valueOf(_new.getValue("selectedActionType")).getStageActionType().createActionConfiguration().getXMLElement("ActionConfiguration");
			_new.addChild(actionConfig);
		}
		else
		{
			//check if mode of display must be changed
			if(XMLUtil.getBoolean(oldConfigElement, "isPerformAsDialog", false))
				oldConfigElement.setAttribute("stageType", XMLUtil.toString(StageActionConfiguration.StageType.NEW_DIALOG.name()));
			
			// The old combined history mode is split into REPLACE_CURRENT_SCENE plus a separate
			// isClearHistory flag set to true.
			if(Util.equals(oldConfigElement.getValue("historyType"), "CLEAR_HISTORY_ADD_SCENE"))
			{
				oldConfigElement.setAttribute("historyType", XMLUtil.toString(PerformSceneConfiguration.HistoryType.REPLACE_CURRENT_SCENE.name()));
				oldConfigElement.setAttribute("isClearHistory", XMLUtil.toString(true));
			}
		}
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		copyAttributes(_new, old);
	}

}
