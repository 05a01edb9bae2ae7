/*
 * Moves the show and value columns that elements use to reference a script table into that table's
 * column metadata on upgrade, and reads them back on downgrade. Each conversion runs the inherited
 * conversion first. It then consults one KeyBasisRegistry, which the first call builds from the
 * whole tree and caches in the transformer context. On upgrade, bindings collected from all
 * references mark the primary key and display name columns of script tables and of JDBC data model
 * tables. On downgrade, bindings read from table metadata become showColumn and valueColumn
 * attributes.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.DOMXMLUtil;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_9_2.valuesourceloader.ValueSourceLoader;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataColumn;
import com.calnolio.lisa.datawrapper.legacy.DataRowMetaData;
import com.calnolio.lisa.datawrapper.legacy.DataTypes;
import com.calnolio.lisa.datawrapper.legacy.ScriptTable;
import com.calnolio.lisa.datawrapper.legacy.ScriptTableData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Transfers the show and value columns used by input fields referencing script tables
 * to the column metadata of script tables and jdbc data model tables, and back.
 */
class InputFieldTableConverter extends AbstractScriptXMLElementConverter {
	/**
	 * Class names this converter is registered for; the classname attribute is compared against
	 * them to pick the upgrade branch and to filter elements during the scan.
	 */
	private static final String scriptTableClassName = "com.calnolio.dom.script.elements.properties.ScriptTableElement";
	private static final String inputFieldClassName = "com.calnolio.dom.dashboard.elements.ui.InputFieldElement";
	private static final String jdbcTableClassName = "com.calnolio.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement";
    private static final String classNameAttribute = "classname";
    private static final String valueAttribute = "Value";
    /**
     * Context property key under which the single KeyBasisRegistry of a transformation is cached.
     */
    private static final String keyBasisTablesProperty = "keyBasisScriptTables";
    private static final String elementIdAttribute = "elementID";
    private static final String showColumnAttribute = "showColumn";
    private static final String valueColumnAttribute = "valueColumn";

    /**
     * Registers for script tables, input fields and JDBC data model tables, so all three kinds
     * pass through both conversion methods below.
     */
    InputFieldTableConverter() {
		super(scriptTableClassName, inputFieldClassName, jdbcTableClassName);
    }

	@Override
	public LNElement convertElementToNextVersion(LNElement elementOld, @NotNull ScriptXMLTransformerContext context, LNElement elementNew) {
		LNElement result = super.convertElementToNextVersion(elementOld, context, elementNew);
		
		/* add a data type element derived from valueDataType if missing */
		if (elementNew.getChild("DataType") == null) {
			// The DataType child parsed from valueDataType is only added when none was carried
			// over, so an existing one is kept.
			elementNew.addChild(DataTypes.fromString(elementNew.getValue("valueDataType")).getXMLElement("DataType"));
		}
		
		String classname = result.getValue(classNameAttribute);
		if (Util.equals(classname, scriptTableClassName)) {
			// The first converted element builds the registry from elementOld for the whole
			// transformation; later calls get the cached one whatever direction they pass.
			KeyBasisRegistry registry = KeyBasisRegistry.getOrCreate(context, elementOld, ConversionDirection.UPGRADE);
			/* determine keyBindings for actual scriptTable */
			ScriptTableBinding actualTableBinding = registry.getBinding(result);
			if (actualTableBinding != null) {
				/* mark the value column as primary key and the name column as display name */
				actualTableBinding.applyToTable(result);
			}
		} else if (Util.equals(classname, jdbcTableClassName)) {
			// A JDBC table only has a binding when some input-valued script table named its UUID
			// as globalFormatElementUID. That binding is a DataModelTableBinding, whose
			// updateElement marks DataColumn children; the base class version does nothing.
			KeyBasisRegistry registry = KeyBasisRegistry.getOrCreate(context, elementOld, ConversionDirection.UPGRADE);
			ScriptTableBinding binding = registry.getBinding(result);
			if (binding != null) {
				binding.updateElement(result);
			}
		}
		return result;
	}

	@Override
	public LNElement convertElementToPreviousVersion(XMLElementConverterContext supercontext, LNElement elementOld, @NotNull ScriptXMLTransformerContext context, LNElement elementNew) {
		LNElement firstLevelResult = super.convertElementToPreviousVersion(supercontext, elementOld, context, elementNew);
		// On downgrade the registry holds column names read from table metadata, and every
		// element, whatever its class, then goes through applyTableColumns.
		KeyBasisRegistry registry = KeyBasisRegistry.getOrCreate(context, elementOld, ConversionDirection.DOWNGRADE);
		return applyTableColumns(firstLevelResult, registry);
	}
	
	@Override
	protected void convertAttributesToNextVersion(LNElement elementOld, LNElement elementNew, ScriptXMLTransformerContext context) {
		// Attributes are copied as they are in both directions; column data moves only through the
		// Value child, DataColumn attributes and showColumn/valueColumn.
		copyAttributes(elementOld, elementNew);
	}	

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext supercontext, LNElement elementOld,
			LNElement elementNew, ScriptXMLTransformerContext context) {
		copyAttributes(elementOld, elementNew);
	}

	/**
	 * Writes the show and value columns of the referenced script table back into the input field configuration.
	 */
	private LNElement applyTableColumns(LNElement config, KeyBasisRegistry registry) {
		// Only elements whose value source is a script table are touched; every element is
		// returned, changed or not.
		ValueSourceLoader loader = ValueSourceLoader.getValueSourceLoaderFor(config);
		if (Util.equals(loader.getValueSource(), ValueSourceCapable.ValueSource.ScriptTable.name())) {
			// A reference with no UUID, or with a UUID unknown to the registry, yields no binding
			// and leaves the element as it is.
			ScriptTableBinding binding = registry.getBindingByUuid(loader.getBasisTableUUID());
			if (binding != null) {
				// Empty strings are written when the table had no primary key or display name
				// column, since bindingFromMetaData uses "" for those.
				config.setAttribute(showColumnAttribute, binding.getNameColumn());
				config.setAttribute(valueColumnAttribute, binding.getValueColumn());
			}
			return config;
		} else {
			return config;
		}
	}

    /**
     * Chooses how a new registry is filled: UPGRADE scans references, DOWNGRADE reads table
     * metadata.
     */
    private enum ConversionDirection { UPGRADE, DOWNGRADE }
	/**
	 * Holds one ScriptTableBinding per script table UUID for the current transformation; it is
	 * filled in its constructor and only read afterwards.
	 */
	private static class KeyBasisRegistry {
		private static final String rootElementClassName = "com.calnolio.dom.dashboard.elements.RootElementUI";
		private static final String scriptRootClassName = "com.calnolio.dom.script.elements.ScriptRootElementUI";
		private static final String variableFolderRootClassName = "com.calnolio.dom.script.elements.properties.VariableFolderRootElement";
		/* script table element UUID to its column binding */
		private final Map<UUID, ScriptTableBinding> bindingsByUuid = new HashMap<>();

		private static KeyBasisRegistry getOrCreate(ScriptXMLTransformerContext context, LNElement xml, ConversionDirection direction) {
			KeyBasisRegistry result = (KeyBasisRegistry) context.getProperty(keyBasisTablesProperty);
			if (result == null) {
				result = new KeyBasisRegistry(xml, direction);
				context.setProperty(keyBasisTablesProperty, result);
			}
			return result;
		}

		/**
		 * Exactly one fill strategy runs; the early return keeps a downgrade registry from also
		 * scanning references.
		 */
		private KeyBasisRegistry(LNElement rootelement, ConversionDirection direction) {
			if (direction == ConversionDirection.DOWNGRADE) {
				this.downgradeRoots(rootelement);
				return;
			}

			if (direction == ConversionDirection.UPGRADE) {
				this.loadFromRoots(rootelement);
			}
		}

	    private void loadFromRoots(LNElement rootelement) {
            // Maps a referenced table UUID to elements whose reference was met before that table
            // was registered, since scan order follows the tree and a field may come before its
            // table.
            Map<UUID, Set<LNElement>> pending = new HashMap<>();
            
			// The three root folders are scanned in this order into the same map; a root that is
			// not found is skipped.
			LNElement scriptRootElement = DOMXMLUtil.getScriptRootFolderElement(rootelement, scriptRootClassName );
			if (scriptRootElement != null) {
                this.scanElementTree(scriptRootElement, pending);
			}
			
			LNElement dashBoardRootElement = DOMXMLUtil.getScriptRootFolderElement(rootelement, rootElementClassName );
			if (dashBoardRootElement != null) {
                this.scanElementTree(dashBoardRootElement, pending);
			}
			
			LNElement varRootElement = DOMXMLUtil.getScriptRootFolderElement(rootelement, variableFolderRootClassName );
			if (varRootElement != null) {
                this.scanElementTree(varRootElement, pending);
			}

			// References to tables found later in the scan can only be resolved once all roots are
			// done.
			this.revisitPending(pending);
		}
		
		@Nullable
		private ScriptTableBinding getBinding(LNElement scriptTableInputField) {
			
			// Looks the table up by its own elementID, the same key that input-valued tables were
			// registered under.
			UUID scripttablextmlid = XMLUtil.getUUIDOrNull(scriptTableInputField, elementIdAttribute);

			ScriptTableBinding rtn = null;
			if (this.bindingsByUuid.containsKey(scripttablextmlid)) {
				rtn = this.bindingsByUuid.get(scripttablextmlid);
			}
			return rtn;
		}

		/**
		 * Depth-first, pre-order walk that offers every element of the subtree to registerElement.
		 */
		private void scanElementTree(LNElement element, Map<UUID, Set<LNElement>> pending) {
			registerElement(element, pending);
			for (LNElement child : (List<LNElement>) element.getChildren()) {
				scanElementTree(child, pending);
			}
		}

		private void registerElement(LNElement element, Map<UUID, Set<LNElement>> pending) {
			String classname = element.getValue(classNameAttribute);
			// Only input fields and script tables can hold references; other elements are ignored,
			// but scanElementTree still visits their children.
			if (!(Util.equals(classname, inputFieldClassName) || Util.equals(classname, scriptTableClassName))) {
				return;
			}
			
			ValueSourceLoader loader = ValueSourceLoader.getValueSourceLoaderFor(element);
			String valueSource = loader.getValueSource();
			
			// An input-valued script table is a reference target: its elementID gets a binding,
			// created on first sight and kept if already there.
			if (Util.equals(classname, scriptTableClassName) && Util.equals(valueSource, ValueSourceCapable.ValueSource.Input.name())) {
				UUID scripttablextmlid = XMLUtil.getUUIDOrNull(element, elementIdAttribute);

				boolean useGlobalFormat = XMLUtil.getBoolean(element, "useGlobalColumnFormat", false);

				ScriptTableBinding binding = this.bindingsByUuid.get(scripttablextmlid);
				if (binding == null){
					// Without a global column format the table gets its own empty binding. With
					// one, it shares the binding stored under globalFormatElementUID, created as a
					// DataModelTableBinding on first use. All tables with that format and the JDBC
					// table it names thus collect columns into one object.
					if (!useGlobalFormat) {
						binding = new ScriptTableBinding(null, null);
					} else {
						UUID globalFormatId = XMLUtil.getUUIDOrNull(element, "globalFormatElementUID");
						binding = this.bindingsByUuid.get(globalFormatId);
						if (binding == null){
							binding = new DataModelTableBinding(null, null);
							this.bindingsByUuid.put(globalFormatId, binding);
						}
					}
				}
				this.bindingsByUuid.put(scripttablextmlid, binding);
				
				// Such a table can itself reference other script tables through
				// ColumnToValueSourceConfig children; each one is registered, parking the table
				// element in pending if the target is unknown.
				for (LNElement columnValueConfig : (List<LNElement>) element.getChildren("ColumnToValueSourceConfig")) {
					loader = ValueSourceLoader.getValueSourceLoaderFor(columnValueConfig);
					if (Util.equals(loader.getValueSource(), ValueSourceCapable.ValueSource.ScriptTable.name())) {
						registerScriptTableReference(element, pending, loader);
					}
				}
				// Returning here keeps the table's Input value source from being treated as a
				// reference below.
				return;
			}
			// Input fields and script tables whose values come from another script table record
			// their show and value columns for it.
			if (Util.equals(valueSource, ValueSourceCapable.ValueSource.ScriptTable.name())) {
				registerScriptTableReference(element, pending, loader);
			}
		}

		private void registerScriptTableReference(LNElement element, Map<UUID, Set<LNElement>> pending, ValueSourceLoader loader) {
			// Merges one reference into the target binding. Example: binding (null, null) plus a
			// field showing name with value id becomes (id, name). A second field with the same
			// pair changes nothing. A field showing label marks it invalid and keeps (id, name).
			UUID basisTableUUID = loader.getBasisTableUUID();
			if (this.bindingsByUuid.containsKey(basisTableUUID)) {
				ScriptTableBinding binding = this.bindingsByUuid.get(basisTableUUID);
				String nameColumn = loader.getShowColumn();
				String valueColumn = loader.getValueColumn();
				if ((binding.getNameColumn() == null || Util.equals(binding.getNameColumn(), nameColumn))
					&& (binding.getValueColumn() == null || Util.equals(binding.getValueColumn(), valueColumn))) {
						binding.setNameColumn(nameColumn);
						binding.setValueColumn(valueColumn);
				} else {
					binding.setInvalid(true); /* different column combinations reference the same script table */
				}
			} else {
				// For an unknown target, the element is parked under the target UUID; the set
				// keeps each element once.
				if (pending.containsKey(basisTableUUID)) {
					pending.get(basisTableUUID).add(element);
				} else {
					pending.put(basisTableUUID, new HashSet<>(Arrays.asList(element)));
				}
			}
		}
		
		/**
		 * Re-runs registerElement for parked elements whose target is registered by now; elements
		 * whose target never appeared contribute nothing.
		 */
		private void revisitPending(Map<UUID, Set<LNElement>> pending) {
			for (Map.Entry<UUID, Set<LNElement>> entry : pending.entrySet()) {
				if (this.bindingsByUuid.containsKey(entry.getKey())) {
					for (LNElement element : entry.getValue()) {
						registerElement(element, pending);
					}
				}
			}
		}

		private void downgradeRoots(LNElement root) {
			// Only direct children of the document root that have one of these class names are
			// searched.
			Set<String> rootclasses = new HashSet<String>();
			rootclasses.add(scriptRootClassName);
			rootclasses.add(variableFolderRootClassName);
			rootclasses.add(rootElementClassName);
			for (LNElement root2 : (List<LNElement>) DOMXMLUtil.getRootElement(root).getChildren()) {
				/* collect the script table configurations recursively below each root */
				if (rootclasses.contains(root2.getValue(classNameAttribute))) {
					downgradeElement(root2);
				}
			}
		}
		
		/**
		 * A null UUID returns null without a lookup, so elements with no basis table are left
		 * alone.
		 */
		private ScriptTableBinding getBindingByUuid(UUID basisTableUUID) {
			if (basisTableUUID != null) {
				return this.bindingsByUuid.get(basisTableUUID);
			} else {
				return null;
			}
		}

		/**
		 * Walks the whole subtree; children of every element are visited, and only input-valued
		 * script tables load columns.
		 */
		private void downgradeElement(LNElement root) {
			String classname = root.getValue(classNameAttribute);
			ValueSourceLoader loader = ValueSourceLoader.getValueSourceLoaderFor(root);
			if (Util.equals(classname, scriptTableClassName)) {
				String valueSource = loader.getValueSource();
				if (Util.equals(valueSource, ValueSourceCapable.ValueSource.Input.name())) {
					loadTableValue(root);
				}
			}
			List<LNElement> children = root.getChildren();
			if (children != null) {
				for (LNElement child : children) {
					downgradeElement(child);
				}
			}
		}

		private void loadTableValue(LNElement xml) {
			LNElement valueElement = xml.getChild(valueAttribute);
			// The Value child is decoded through ScriptTableData, and only a non-null ScriptTable
			// leads to a binding.
			Data table = (Data) (valueElement == null ? ScriptTableData.TYPE.nullValue() : ScriptTableData.TYPE.fromXMLElement(valueElement));
			
			ScriptTable scriptTable = (ScriptTable) table.getJavaObject();
			if (scriptTable != null) {
				UUID xmlId = XMLUtil.getUUIDOrNull(xml, elementIdAttribute);
				
				DataRowMetaData meta = scriptTable.getMetaData();
				// Keyed by the table's elementID, which referencing elements carry as their basis
				// table UUID.
				bindingsByUuid.put(xmlId, bindingFromMetaData(meta));
			}
		}

		/**
		 * The first primary key column becomes the value column and the first DISPLAY_NAME column
		 * the name column. Example: columns a, id (key), title (display name), x (key) give value
		 * id and name title. A table with neither gives two empty strings, not null.
		 */
		private ScriptTableBinding bindingFromMetaData(DataRowMetaData meta) {
			List<DataColumn> dataColumns = meta.getDataColumnList();
			int primaryKeyIndex = -1;
			int nameIndex = -1;
			for (int i = 0; i < dataColumns.size(); i++) {
				DataColumn column = dataColumns.get(i);

				if (column.isPrimaryKey() && primaryKeyIndex == -1) {
						primaryKeyIndex = i;
				}

				DataColumn.SpecialColumnFeature featureOrNull = column.getSpecialColumnFeature();
				if (featureOrNull != null && featureOrNull.equals(DataColumn.SpecialColumnFeature.DISPLAY_NAME) && nameIndex == -1) {
					nameIndex = i;
				}
			}

			String valueColumnName = primaryKeyIndex != -1 ? meta.getColumnName(primaryKeyIndex) : "";
			String nameColumnName = nameIndex != -1 ? meta.getColumnName(nameIndex) : "";
			return new ScriptTableBinding(valueColumnName, nameColumnName);
		}
		
	}

	/**
	 * The column pair one script table is referenced with. Null means no reference has fixed that
	 * column yet; invalid records that references disagreed.
	 */
	private static class ScriptTableBinding {
		private String valueColumn;
		private String nameColumn;
		private boolean invalid;

		ScriptTableBinding(@Nullable String valueColumn, @Nullable String nameColumn) {
			this.valueColumn = valueColumn;
			this.nameColumn = nameColumn;
		}

		public String getValueColumn() {
			return valueColumn;
		}

		public String getNameColumn() {
			return nameColumn;
		}

		public void setValueColumn(String valueColumn) {
			this.valueColumn = valueColumn;
		}

		public void setNameColumn(String nameColumn) {
			this.nameColumn = nameColumn;
		}

		public boolean isInvalid() {
			return invalid;
		}

		public void setInvalid(boolean invalid) {
			this.invalid  = invalid;
		}

		/**
		 * Decodes the Value child, marks the value column as primary key and the name column as
		 * DISPLAY_NAME, and re-encodes the table; an invalid binding changes no column.
		 */
		void applyToTable(LNElement table) {
			LNElement dataxml = table.getChild(valueAttribute);
			// The old Value child is removed before decoding, so the re-encoded one replaces it
			// instead of sitting beside it.
			table.removeChild(dataxml);
			Data data = (Data) (dataxml == null ? ScriptTableData.TYPE.nullValue() : ScriptTableData.TYPE.fromXMLElement(dataxml));

			ScriptTable scriptTable = (ScriptTable) data.getJavaObject();
			if (scriptTable != null) {
				DataRowMetaData meta = scriptTable.getMetaData();
				List<DataColumn> dataColumns = meta.getDataColumnList();
				if (!isInvalid() && getValueColumn() != null) {
					// getColumnIndex resolves the referenced name against this table's metadata;
					// the list access needs that column to exist.
					dataColumns.get(meta.getColumnIndex(getValueColumn())).setPrimaryKey(true);
				}
				if (!isInvalid() && getNameColumn() != null) {
					dataColumns.get(meta.getColumnIndex(getNameColumn())).setSpecialColumnFeature(DataColumn.SpecialColumnFeature.DISPLAY_NAME);
				}
				// update the metadata (primary key and special column feature)
				scriptTable.setMetaData(meta);
				// re-add the value element
				table.addChild(data.getXMLElement(valueAttribute, XMLUtil.getBoolean(dataxml, "dropValue", false)));
			}
		}

		/* no update for script tables; overridden for data model tables */
		void updateElement(LNElement result) {
		}
	}

    /**
     * Binding shared through a global column format. On upgrade it also marks the DataColumn
     * children of the JDBC table whose UUID was given as globalFormatElementUID.
     */
    private static class DataModelTableBinding extends ScriptTableBinding {

        private DataModelTableBinding(@Nullable String valueColumn, @Nullable String nameColumn) {
            super(valueColumn, nameColumn);
        }

        @Override
        void updateElement(LNElement result) {
            // Each non-null column is written as an attribute on the matching DataColumn child; a
            // null column leaves its attribute as it was.
            String valueColumn = getValueColumn();
            if (valueColumn != null) {
                LNElement valueColumnElement = findColumnElement(result.getChildren(), valueColumn);
                valueColumnElement.setAttribute("isPrimaryKey", XMLUtil.toString(true));
            }

            String nameColumn = getNameColumn();
            if (nameColumn != null) {
                LNElement nameColumnElement = findColumnElement(result.getChildren(), nameColumn);
                nameColumnElement.setAttribute("specialColumnFeature", XMLUtil.toString(DataColumn.SpecialColumnFeature.DISPLAY_NAME.name()));
            }
        }

        /**
         * Linear search over direct children named DataColumn, matching on columnName; a name with
         * no match raises IllegalStateException.
         */
        private LNElement findColumnElement(List<LNElement> table, @NotNull String columnName) {
            for (LNElement element : table) {
                if ("DataColumn".equals(element.getName())) {
                    if (columnName.equals(XMLUtil.getString(element, "columnName"))) {
                        return element;
                    }
                }
            }

            throw new IllegalStateException(String.format("No column with name '%s' found", columnName));
        }
    }
}
