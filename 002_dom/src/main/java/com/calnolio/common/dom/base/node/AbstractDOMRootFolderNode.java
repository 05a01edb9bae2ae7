/*
 * Defines a root folder node whose label is a fixed localized name that survives XML save and
 * load. Its detail panel and user action menu are built from root-folder classes. Its edit
 * controller answers a children-report request with a table built on demand. doFillXMLElement and
 * the import constructor round-trip the name over one attribute, and the nested controller and
 * operation link the report key to createChildrenReport.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.doc.pdf.action.PDFUserActionList;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The abstract superclass for DOM root folder nodes. The root folder name is
 * stored as an encoded {@link UIName}; the edit controller provides a report
 * of the child nodes.
 */
public abstract class AbstractDOMRootFolderNode extends DOMFolderNode {

	private static final long serialVersionUID = 2556472732488653016L;

	private final UIName rootFolderName;

	/**
	 * Created together with the node and returned by every createEditController call, so
	 * operations registered on it stay available.
	 */
	private final DOMEditController editController = new DefaultDOMRootFolderEditController<>(this);

	protected AbstractDOMRootFolderNode(@NotNull UIName rootFolderName) {
		super();
		this.rootFolderName = rootFolderName;
	}

	/**
	 * Restores the name written by doFillXMLElement, so the element must carry rootFolderNameData.
	 */
	protected AbstractDOMRootFolderNode(DOMImportExportHandler importHandler, LNElement node) {
		super(importHandler, node);
		this.rootFolderName = decodeRootFolderName(node);
	}

	@Override
	public String getElementName(String languageKey, String labelKey) {
		// languageKey and labelKey are ignored. The name is always the localized root folder name.
		return DisplayDataFormatContextManager.toDisplayString((Data) rootFolderName);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel detailPanelSectionModel,
			boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new DOMRootFolderDPSection(context, detailPanelSectionModel, mode, options);
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_FOLDER_ROOT;
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.FOLDER_BLUE_16;
	}

	public boolean isVisible() {
		return true;
	}

	@Override
	protected DOMEditController createEditController() {
		return editController;
	}

	@Override
	protected void doFillXMLElement(LNElement node) {
		super.doFillXMLElement(node);
		// Stores the encoded UIName rather than a display string, so the import constructor can
		// decode the localized name again.
		node.setAttribute("rootFolderNameData", Encodings.encodeToXML((Data) rootFolderName));
	}

	/**
	 * Builds the menu in a fixed order: go to root, one folder up, the optional PDF actions, a
	 * separator, newUA added as children, a separator, cut/copy, paste limited to pasteType, and
	 * sort children. All three actions that take an ordering flag get false.
	 */
	protected UserActionList defaultDOMRootFolderNodeUserActionList(DOMExplorerDetailSection sec,
			final AbstractDOMNode model, @Nullable final PDFUserActionList pdfUA,
			final DOMUserActions.NewNodeUserActionList newUA,
			Class<?>... pasteType) {
		final UserActionList uaList = new UserActionList();
		final boolean ascending = false;
		uaList.add(new DOMUserActions.AsRootUserAction(sec, model, ascending));
		uaList.add(new DOMUserActions.OneFolderUpUserAction(sec, ascending));
		if (pdfUA != null)
			uaList.addAll(pdfUA);
		uaList.addSeparator();
		uaList.addChildren(newUA);
		uaList.addSeparator();
		uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(sec, model, ascending));
		uaList.add(new DOMUserActions.PasteUserAction(sec, model, pasteType));
		uaList.add(new DOMUserActions.SortChildrenUserAction(sec, model));
		return uaList;
	}

	@NotNull
	private UIName decodeRootFolderName(LNElement node) {
		return (UIName) Encodings.decodeFromXML(XMLUtil.getString(node, "rootFolderNameData"));
	}

	/**
	 * Builds a new table with one column headed "Elemente" and one row per child in getChildren
	 * order. Each row shows its row index, the child's symbol, its encoded element ID and its
	 * toString text. With no children the table has no rows.
	 */
	private SimpleTableReport createChildrenReport() {
		SimpleTableReport report = new SimpleTableReport();

		UIName dElemente = UIName.DE("Elemente");
		report.addFixedRightColumn((Data) Text.NIL);
		report.addColumn((byte) 1, new Data[] { (Data) dElemente }, false);

		for (final AbstractDOMNode child : this.getChildren()) {
			final SimpleTableReport.Row row = report.addRow();
			row.addRowIndex();
			row.addValue(child, child.getSymbol(), child.getElementID().encode(), true,
					(Data) Text.safeValueOf(child.toString()));
		}
		return report;
	}

	/**
	 * Registers the children report under CHILDREN_REPORT and takes the user action list from the
	 * node it controls.
	 */
	public static class DefaultDOMRootFolderEditController<T extends AbstractDOMRootFolderNode>
			extends AbstractDOMEditController<T> {

		public static final String CHILDREN_REPORT = "keyChildrenReport";

		protected DefaultDOMRootFolderEditController(T object) {
			super(object);
			registerEditControllerOperation(CHILDREN_REPORT, ChildrenReportOperation.childrenReportOperation);
		}

		@Override
		protected UserActionList doGetUserActionList(T object, DOMExplorerDetailSection section) {
			return object.getUserActionList(section);
		}

	}

	/**
	 * A single static instance is shared by every controller. getValue rebuilds the report on each
	 * request, and setValue always throws, so CHILDREN_REPORT can only be read.
	 */
	private static class ChildrenReportOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractDOMRootFolderNode, SimpleTableReport> {

		static final AbstractDOMEditController.EditControllerOperation childrenReportOperation = new ChildrenReportOperation();

		@Override
		public List<String> setValue(DOMUIContext uiContext, AbstractDOMRootFolderNode object,
				SimpleTableReport newValue) {
			throw new UnsupportedOperationException("Children report can't be set!");
		}

		@Override
		public SimpleTableReport getValue(DOMUIContext uiContext, AbstractDOMRootFolderNode object) {
			return object.createChildrenReport();
		}

	}

}
