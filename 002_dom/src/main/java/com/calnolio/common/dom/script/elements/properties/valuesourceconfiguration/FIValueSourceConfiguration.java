/*
 * Configures a value source backed by an FI category; the FICategoryContainer, holding the chosen
 * category and its elements, is the only state of its own. Listener registration, subject changes,
 * node removal, validation and XML persistence are passed to the container. Show lists, display
 * values, column labels and data types are derived from the category the container currently
 * holds. With no category set, lookups fall back to the OID identifier type and the OID data type.
 * Validity also follows the container's reference variable into that variable's own configuration.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.FIValueSourceInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.FIValueSourceScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.identifier.OID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FIValueSourceConfiguration extends AbstractValueSourceConfiguration implements FIValueSourceConfigurationCapable {
	@NotNull
	private final FICategoryContainer categoryContainer;

	FIValueSourceConfiguration(final ValueSourceCapable.ValueSource valueSource) {
		super(valueSource);
		categoryContainer = new FICategoryContainer();
	}

	FIValueSourceConfiguration(final DOMImportExportHandler importExportHandler, final LNElement xmlElem,
							   final ValueSourceCapable.ValueSource valueSource) {
		super(valueSource);
		// The XML child is optional; without it an empty container is used, the same as the
		// non-XML constructor creates. doGetXMLElement writes this same child name.
		final LNElement categoryXmlElem = xmlElem.getChild("FiCategoryHelper");
		if (categoryXmlElem != null) {
			categoryContainer = new FICategoryContainer(importExportHandler, categoryXmlElem);
		} else {
			categoryContainer = new FICategoryContainer();
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		categoryContainer.register(subjects);
	}

	@Override
	public boolean subjectChanged(DOMNodeListener.Subject subject) {
		return categoryContainer.subjectChanged(subject);
	}

	@Override
	public boolean nodeKilled(AbstractDOMNode killedNode) {
		return categoryContainer != null && categoryContainer.nodeKilled(killedNode);
	}

	@Override
	public void validate(List<Data> issues) {
		categoryContainer.validate(issues);
	}

	@Override
	public boolean isValid() {
		// Collects issues into a fresh list, so validity can be checked without a caller-supplied
		// collector.
		final List<Data> issues = new ArrayList<>();
		validate(issues);
		if (!issues.isEmpty()) {
			return false;
		}
		// Own issues are checked first. Only when there are none does a referenced variable
		// decide, by checking its own configuration, which may in turn follow further references.
		Variable refNode = categoryContainer.getRefNode();
		if (refNode != null) {
			return refNode.getValueSourceConfiguration().isValid();
		}
		return true;
	}

	@Override
	@NotNull
	public AbstractInputFieldBuilder getInputFieldBuilder(InputFieldElement node, DashboardUIContext uiContext) {
		return new FIValueSourceInputFieldBuilder(uiContext, node);
	}

	@Override
	@NotNull
	public AbstractScriptTableBuilder getScriptTableBuilder(ScriptTableElement node) {
		return new FIValueSourceScriptTableBuilder(node);
	}

	@Override
	@NotNull
	public List<Data> getShowList(@NotNull DOMVariableDataProvider dataProv) {
		FICategory fiCategory = categoryContainer.getFICategory();
		// With no category, identifiers are treated as OIDs when the FI data model access is
		// chosen.
		IdentifierFieldDataType identifierFieldDataType = fiCategory == null ? IdentifierFieldDataType.OID : fiCategory.getIdentifierFieldDataType();

		return ExternalAccessManager.getInstance().getFIDataModelAccess(identifierFieldDataType)
			.getDataListForFICategory(dataProv, categoryContainer);
	}

	@Override
	@NotNull
	public Object toDisplayValue(@NotNull DOMVariableDataProvider dataProv, @NotNull Data value) {
		FICategory fiCategory = categoryContainer.getFICategory();
		IdentifierFieldDataType identifierFieldDataType = fiCategory == null ? IdentifierFieldDataType.OID : fiCategory.getIdentifierFieldDataType();
		Object o = ExternalAccessManager.getInstance().getFIDataModelAccess(identifierFieldDataType)
			.toDisplayValue(categoryContainer, value);
		// Falls back to the generic displayable form when the FI access returns no display value.
		return o != null ? o : DataUtil.toDisplayableObject(value);
	}

	@Override
	@NotNull
	public Data getColumnLabel(int rowIndex, int columnIndex) {
		FICategory fiCategory = categoryContainer.getFICategory();
		if (fiCategory != null) {
			return fiCategory.getName();
		} else {
			return Name.NIL;
		}
	}

	@Override
	public DOMVersion getLeastAvailableDOMVersion() {
		final FICategory fiCategory = categoryContainer.getFICategory();
		// Checked in order: TransactionCurrency yields V2013_12 before the element checks run, so
		// a currency category that also has Folder elements still reports V2013_12. Folder or
		// Position elements yield V103. Anything else uses the base version.
		if (fiCategory != null && fiCategory == FICategory.TransactionCurrency) {
			return DOMVersion.V2013_12;
		}
		if (categoryContainer.getFICategoryElements().contains(FICategoryElement.Folder) ||
			categoryContainer.getFICategoryElements().contains(FICategoryElement.Position)) {
			return DOMVersion.V103;
		}
		return super.getLeastAvailableDOMVersion();
	}

	@Override
	@NotNull
	public FICategoryContainer getFiCategoryContainer() {
		return categoryContainer;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An exact class match keeps equality symmetric with subclasses. hashCode combines the
		// base hash and the container hash, just as equals requires both to match.
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		FIValueSourceConfiguration that = (FIValueSourceConfiguration) o;
		return categoryContainer.equals(that.categoryContainer);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + categoryContainer.hashCode();
		return result;
	}

	@Override
	@Nullable
	public FICategory getFICategory() {
		return categoryContainer.getFICategory();
	}

	@Override
	public UserDefinedDataType getDataType(DataColumn column) {
		// The column argument is ignored: with no category the type is OID, otherwise it is the
		// category's data type.
		FICategory fiCategory = categoryContainer.getFICategory();
		if (fiCategory == null) {
			return UserDefinedDataType.valueOf(OID.TYPE);
		} else {
			return UserDefinedDataType.valueOf(fiCategory.getDataType());
		}
	}

	@SuppressWarnings("RefusedBequest")
	@Override
	protected void doGetXMLElement(LNElement xmlElem) {
		LNElement categoryElement = new LNElement("FiCategoryHelper");
		categoryContainer.doFillXMLElement(categoryElement);
		xmlElem.addChild(categoryElement);
	}
}
