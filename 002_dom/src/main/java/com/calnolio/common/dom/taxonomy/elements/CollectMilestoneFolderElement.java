/*
 * A folder node for the milestones of the collection phase. It always displays the fixed name
 * "Erfassen", whatever name is stored. createStaticChildren adds two IC milestones, one for the
 * end of collection and one for the end of adjustment. removeStaticChildren kills every IC
 * milestone below the folder. getICCollectMilestone and getICAdjustMilestone find those two again
 * among the direct children. The detail panel adds a children report tab, which is filled by
 * ChildrenReportOperation under the CHILDREN_REPORT key.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.ChildrenReportDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.NotLocalizableNameDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The milestones representing the collection phase.
 *
 */
public class CollectMilestoneFolderElement extends DOMFolderNode implements DOMGUIController
{
	private static final long serialVersionUID = -5378135341234567890L;
	/** The name */
	private final UIName collectName = UIName.DE("Erfassen");

	/**
	 * DefaultConstructor.
	 */
	public CollectMilestoneFolderElement()
	{
	}

	/**
	 * Constructor used when importing from XML.
	 *
	 * @param importer
	 *          Import export handler.
	 * @param xml
	 *          XML element
	 */
	public CollectMilestoneFolderElement(DOMImportExportHandler importer, LNElement xml)
	{
		super(importer, xml);
	}

	@Override
	protected DOMEditController createEditController()
	{
		// The controller is supplied through this factory hook, not held in a field of this class.
		return new EditController(this);
	}

	@Override
	public String getIdentifier()
	{
		return super.getIdentifier();
	}

	/**
	 * Creates the static IC milestones below this folder.
	 */
	public void createStaticChildren(final DOMUIContext context, final String sprachKey)
	{
		// Each milestone uses its German name twice: as the "label" attribute value under the
		// given language key and as its identifier.
		UIName newName = UIName.DE("IC-Datenerfassung beendet");
		MilestoneElement milestoneCollect = new ICCollectMilestoneElement();
		milestoneCollect.addAttributeMapValue(context, "label", sprachKey, newName.translateToName().stringValue());
		milestoneCollect.setIdentifier(context, newName.translateToName().stringValue());
		// Collect is added before adjust, which sets the order of the children.
		addChild(context, milestoneCollect);

		newName = UIName.DE("IC-Abstimmung beendet");
		MilestoneElement milestoneAdjust = new ICAdjustMilestoneElement();
		milestoneAdjust.addAttributeMapValue(context, "label", sprachKey, newName.translateToName().stringValue());
		milestoneAdjust.setIdentifier(context, newName.translateToName().stringValue());
		addChild(context, milestoneAdjust);

		// With a null context the milestones are still added, but no structure refresh is sent.
		if (context != null)
		{
			context.getCurrentDOMSection().structureChanged(true);
		}
	}

	public void removeStaticChildren(DOMUIContext context)
	{
		// The tree iterator yields the folder itself first, so one next() call skips it. Every
		// later node is cast to MilestoneElement, so the subtree must contain only milestones.
		Iterator<AbstractDOMNode> iter = getTreeIterator();
		iter.next(); // skip the root
		// Milestones are collected first and killed afterwards, so the tree is not changed while
		// the iterator is still walking it.
		Set<MilestoneElement> children = new HashSet<MilestoneElement>();

		while (iter.hasNext())
		{
			MilestoneElement milestone = (MilestoneElement) iter.next();
			if (milestone.isICMilestone())
			{
				children.add(milestone);
			}
		}
		for (MilestoneElement mile : children)
		{
			mile.kill(context);
		}
		// Unlike createStaticChildren, this dereferences the context without a null check.
		context.getCurrentDOMSection().structureChanged(true);
	}

	@NotNull
	@Override
	public Symbol getSymbol()
	{
		return Symbol.TEXT_LIST_UNORDERED_16;
	}

	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public String toString()
	{
		// Always shows the fixed collectName, so renaming the node does not change its display
		// text.
		return DisplayDataFormatContextManager.toDisplayString(collectName);
	}

	@Override
	public @NotNull Data getTypeName()
	{
		return UIText.DE("Ordner");
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, boolean tabbed,
			final DOMGUIController.Mode source, final DOMGUIController.Options... options)
	{
		// Exactly one extra tab is added, and it reads its data through the CHILDREN_REPORT
		// operation.
		List<DOMDPSectionTab> additionalTabs = Collections
				.<DOMDPSectionTab>singletonList(new ChildrenReportDPSectionTab(model, EditController.CHILDREN_REPORT, context));
		return new NotLocalizableNameDPSection(context, model, false, HelpID.create("ReportBookDesigner.Milestone"),
				additionalTabs, source, options);
	}

	@Override
	public String getElementName(String languageKey, String labelKey)
	{
		// Both keys are ignored; the name is the same fixed display text as toString.
		return toString();
	}

	@Override
	protected void doKill(final DOMExecutionContext ctx) {}

	/**
	 * Edit controller of the collect milestone folder.
	 */
	public static class EditController extends AbstractDOMEditController<CollectMilestoneFolderElement>
	{
		private static final long serialVersionUID = -5378135340941477666L;
		/** The symbolic key for the children report property */
		public static final String CHILDREN_REPORT = "keyMilestoneChildrenReport";

		private EditController(final CollectMilestoneFolderElement collectMilestoneFolderElement)
		{
			super(collectMilestoneFolderElement);

			registerEditControllerOperation(EditController.CHILDREN_REPORT, ChildrenReportOperation.instance);
		}

		@Override
		protected UserActionList doGetUserActionList(final CollectMilestoneFolderElement dataModelNode,
				final DOMExplorerDetailSection ednSection)
		{
			final UserActionList lUAList = new UserActionList();

			lUAList.add(new DOMUserActions.AsRootUserAction(ednSection, dataModelNode, false));
			lUAList.add(new DOMUserActions.OneFolderUpUserAction(ednSection, false));
			lUAList.addSeparator();
			lUAList.addChildren(new DOMUserActions.NewNodeUserActionList(ednSection, dataModelNode, MilestoneElement.NEW_NODE_CONFIG));
			lUAList.addSeparator();
			lUAList.add(new DOMUserActions.PasteUserAction(ednSection, dataModelNode, MilestoneElement.class));
			lUAList.add(new DOMUserActions.SortChildrenUserAction(ednSection, dataModelNode));
			lUAList.addSeparator();

			return lUAList;
		}

	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion()
	{
		return DOMVersion.V1911;
	}

	/**
	 * Returns the report showing all elements in the folder.
	 */
	private SimpleTableReport buildElementsReport()
	{
		// The report has an empty fixed right column and one column headed "Elemente". Each direct
		// child, not deeper descendants, gets a row with an index, its symbol, its encoded element
		// id and its name.
		final SimpleTableReport result = new SimpleTableReport();

		final UIName columnHeadline = UIName.DE("Elemente");
		result.addFixedRightColumn(Text.NIL);
		result.addColumn((byte) 1, new Data[] { columnHeadline }, false);

		for (AbstractDOMNode node : getChildren())
		{
			SimpleTableReport.Row row = result.addRow();
			row.addRowIndex();
			row.addValue(node, node.getSymbol(), node.getElementID().encode(), true,
					Text.safeValueOf(node.toString()));
		}
		return result;
	}

	/**
	 * The edit controller operation providing the children report.
	 */
	private static class ChildrenReportOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<CollectMilestoneFolderElement, SimpleTableReport>
	{
		/** Singleton instance of {@code ChildrenReportOperation}. */
		static final AbstractDOMEditController.EditControllerOperation instance = new ChildrenReportOperation();

		@Override
		public List<String> setValue(final DOMUIContext context, final CollectMilestoneFolderElement element,
				final SimpleTableReport newValue)
		{
			// The report is read-only; the UI can only get it.
			throw new UnsupportedOperationException("Children report can't be set!");
		}

		@Override
		public SimpleTableReport getValue(final DOMUIContext context,
				final CollectMilestoneFolderElement elementreportentity)
		{
			return elementreportentity.buildElementsReport();
		}
	}

	/**
	 * Does not call super and adds no warnings, so this folder always validates cleanly.
	 */
	@Override
	public void validateNode(List<Data> validationWarnings) {
	}

	@Nullable
	public ICCollectMilestoneElement getICCollectMilestone()
	{
		final List<AbstractDOMNode> children = this.getChildren();

		// With fewer than two children this returns null, even when the only child is an
		// ICCollectMilestoneElement. Example: one child gives size 1, which is less than 2, so the
		// result is null.
		if (children.size() < 2)
		{
			return null;
		}

		for (AbstractDOMNode child : children)
		{
			// Returns the first matching direct child in child order.
			if (child instanceof ICCollectMilestoneElement)
			{
				return (ICCollectMilestoneElement) child;
			}
		}

		return null;
	}

	@Nullable
	public ICAdjustMilestoneElement getICAdjustMilestone()
	{
		final List<AbstractDOMNode> children = this.getChildren();

		// Same two-child minimum as getICCollectMilestone: a folder that holds only the adjust
		// milestone returns null.
		if (children.size() < 2)
		{
			return null;
		}

		for (AbstractDOMNode child : children)
		{
			if (child instanceof ICAdjustMilestoneElement)
			{
				return (ICAdjustMilestoneElement) child;
			}
		}

		return null;
	}

}
