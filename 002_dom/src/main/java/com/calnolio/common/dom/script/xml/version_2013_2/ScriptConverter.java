/*
 * Upgrades the top-level script or dashboard element, chosen through ConverterTarget. After its
 * children are converted, validateConvertedChildrenForNextVersion renames a legacy stylesheet
 * FormattingRootNode to the current class. When that node's first child is a style-class folder
 * root, its first three children become FormattingFolderElement entries with a German label, and
 * nested resource, style-class and style folders are reclassified recursively. Formatting and
 * user-defined data type roots are added when absent, the latter filled from the context's
 * UserDefinedDataTypeHandler. The children are finally sorted into the fixed order held in
 * childOrder.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.properties.FormattingFolderElement;
import com.calnolio.common.dom.script.elements.properties.FormattingRootNode;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ChildrenComparator;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ScriptConverter extends AbstractScriptXMLElementConverter
{
	/**
	 * The fixed order of the script's top-level children after the upgrade, handed to
	 * ChildrenComparator.
	 */
	private static final ChildrenComparator childOrder = new ChildrenComparator(Arrays.asList("ScriptRootElementUI", "VariableFolderRootElement", "TaskFolderRootElement",
			"ConnectionFolderRootElement", "DataModelFolderRootElement", "ClassFolderRootElement", "TimerRootElement", "UserDefinedDatatypeRootNode", "FormattingRootNode", "DOMDescriptionRootNode"));
	
	public ScriptConverter(ConverterTarget target)
	{
		super(target.getTarget());
	}
	
	
	@Override
	public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> children, ScriptXMLTransformerContext context)
	{
		// Works on a copy so that the roots added below do not change the caller's list; the child
		// elements themselves are still edited in place.
		List<LNElement> list = new ArrayList<LNElement>(children);
		boolean hasFormatting = false;
		boolean hasUserDataTypes = false;
		for (LNElement child : list)
		{
			String className = child.getAttributes().get("classname");
			if (className != null)
			{
				// Either the current or the legacy formatting class counts as present, so a new
				// formatting root is added only when neither is found.
				if (className.equals("com.calnolio.dom.script.elements.properties.FormattingRootNode"))
					hasFormatting = true;
				if (className.equals("com.calnolio.dom.base.node.datatype.UserDefinedDatatypeRootNode"))
					hasUserDataTypes = true;
			}
			if(className != null && className
					.equals("com.calnolio.dom.stylesheet.elements.FormattingRootNode"))
			{
				hasFormatting = true;
				// Renames the legacy node to the current FormattingRootNode class.
				child.setAttribute("classname", FormattingRootNode.class.getName());
				List<LNElement> formatChildren = child.getChildren();
				if(formatChildren.size() == 0)
					continue;
				
				String firstClassname = formatChildren.get(0).getAttributes().get("classname");
				// Only a legacy layout whose first child is a style-class folder root is
				// restructured; any other formatting root keeps its children as they are.
				if(firstClassname == null || !firstClassname.contains("StyleClassFolderRootElement"))
					continue;
				
				// Each of the first three children is converted into a FormattingFolderElement.
				for(int i = 0; i < 3; i++)
				{
					String folderName = formatChildren.get(i).getValue("rootFolderName");
					// Braces are stripped only when both are present; for example, "{Styles}"
					// becomes "Styles", which then serves as both the id and the German label
					// value.
					if(folderName.contains("{") && folderName.contains("}"))
						folderName = folderName.replace("{", "").replace("}", "");
					
					formatChildren.get(i).setAttribute("classname", FormattingFolderElement.class.getName());
					formatChildren.get(i).setAttribute("id", folderName);
					// Builds an ID child with id "label" holding one German Entry that carries the
					// folder name, and adds it under the folder's Attributes child.
					LNElement id_ = new LNElement("ID");
					id_.setAttribute("id", "label");
					LNElement entry_ = new LNElement("Entry");
					id_.addChild(entry_);
					entry_.setAttribute("languageKey", "de");
					entry_.setAttribute("value", folderName);
					formatChildren.get(i).getChild("Attributes").addChild(id_);
					// Gives nested legacy folders the FormattingFolderElement class as well.
					applyFolderClassNames(formatChildren.get(i));
				}
			}
		}
		if (!hasFormatting)
			list.add(createFormattingRootElement());
		if (!hasUserDataTypes)
			list.add(createUserDataTypesRootElement(context));
		
		// Sorting runs after the missing roots are added, so they land in their fixed positions.
		Collections.sort(list, childOrder);
		return list;
	}
	
	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement _new, ScriptXMLTransformerContext context)
	{
		copyAttributes(old, _new);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement _new, LNElement old, ScriptXMLTransformerContext scriptContext)
	{
		copyAttributes(_new, old);
	}
	
	private LNElement createFormattingRootElement()
	{
        // The folder name is the de_DE text of the German UI name wrapped in braces, which is the
        // {name} form whose braces are stripped from legacy folders above.
        String rootFolderName = "{"+ ((Name)UIName.DE("Formatierung").getLocalizedTexts().get((Data)LanguageTag.de_DE)).stringValue()+"}";
        return createRootElement(FormattingRootNode.class.getName(), rootFolderName);
	}
	
	private LNElement createUserDataTypesRootElement(ScriptXMLTransformerContext context)
	{
		String rootFolderName = "{"+ ((Name)UIName.DE("Benutzerdefinierte Datentypen").getLocalizedTexts().get((Data)LanguageTag.de_DE)).stringValue()+"}";
		// The root is created empty and then filled with one exported element for each
		// user-defined data type known to the context's handler.
		LNElement element = createRootElement("com.calnolio.dom.base.node.datatype.UserDefinedDatatypeRootNode", rootFolderName);
		
		UserDefinedDataTypeHandler dataTypeHandler = UserDefinedDataTypeHandler.getHandler(context);
		for(UserDefinedDataTypeElement dataType : dataTypeHandler.getAllElements())
		{
			DOMImportExportHandler expHandler = DOMImportExportHandler.createHandlerForDOMExecution();
			LNElement userDefindDataTypeElement = expHandler.getXMLElement(dataType);
			element.addChild(userDefindDataTypeElement);
		}
		
		return element;
	}

	/**
	 * Builds a bare root element: the name comes from getNewElementName, with the given classname,
	 * a fresh UUID as elementID, the folder name, and an empty Attributes child.
	 */
	private LNElement createRootElement(String classname, String rootFolderName)
	{
		LNElement element = new LNElement(getNewElementName());
		element.setAttribute("classname", classname);
		element.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
		element.setAttribute("rootFolderName", XMLUtil.toString(rootFolderName));
		element.addChild(new LNElement("Attributes"));
		
		return element;
	}
	
	/**
	 * Walks every descendant depth first, reclassifying folder elements; a null child list ends
	 * that branch.
	 */
	private void applyFolderClassNames(LNElement rootFolder)
	{
		List<LNElement> children = rootFolder.getChildren();
		if(children != null)
		{
			for(LNElement el : children)
			{
				if(isFolderElement(el))
					el.setAttribute("classname", FormattingFolderElement.class.getName());
				
				applyFolderClassNames(el);
			}
			
		}
	}
	
	/**
	 * Matches exactly the three legacy stylesheet folder classes.
	 */
	private boolean isFolderElement(LNElement el)
	{
		String classname = el.getValue("classname");
		return Util.equals(classname, "com.calnolio.dom.stylesheet.elements.resources.ResourceFolderElement") ||
			   Util.equals(classname, "com.calnolio.dom.stylesheet.elements.styleclass.StyleClassFolderElement") ||
			   Util.equals(classname, "com.calnolio.dom.stylesheet.elements.styles.StyleFolderElement");
	}
	
	/**
	 * Supplies the stored class name the converter is registered for, either a dashboard root or a
	 * script root.
	 */
	public static enum ConverterTarget
	{
		DASHBOARD("com.calnolio.dom.dashboard.elements.Dashboard"),
		SCRIPT("com.calnolio.dom.script.elements.Script");
		
		private String targetName;
		
		private ConverterTarget(String target)
		{
			this.targetName = target;
		}
		
		public String getTarget()
		{
			return targetName;
		}
	}
}
