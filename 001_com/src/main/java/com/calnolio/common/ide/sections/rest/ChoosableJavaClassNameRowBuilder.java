/*
 * Adds a "Java-Klassenname:" row with a class-name field bound to "propJavaClassNameKey", placed
 * alone in an inner form panel with no caption below it. When the current node is an
 * RQLInterfaceNode, a listener on "isParentIMDBSchema" shows the row only while that node has an
 * IMDB schema, the inverse of AbsoluteJavaClassNameRowBuilder. For other node types the visibility
 * is left as it is.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.IdentifierPath;

public class ChoosableJavaClassNameRowBuilder implements RowBuilder {

	/**
	 * Shared stateless instance used for every panel that needs this row.
	 */
	public static final RowBuilder ROW_BUILDER = new ChoosableJavaClassNameRowBuilder();

	private static final String PROP_JAVA_CLASS_NAME = "propJavaClassNameKey";

	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
		InnerFormPanel javaClassInnerFormPanel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(javaClassInnerFormPanel);

		PanelDataField javaClassDataField = new PanelDataField(ideContext,
				UserDefinedDataType.valueOf(IdentifierPath.TYPE)) {

			@Override
			public void setUsable(boolean usable) {
				// setUsable ignores its argument and always passes false, so the field never
				// becomes usable through this method.
				LNSwingUtilities.updateUsability(this, this, false);
			}
		};
		javaClassDataField.setModelAndKey(model, PROP_JAVA_CLASS_NAME);
		formLayout.add(0, 0, javaClassDataField, FormAlignment.HORIZONTAL_FILL);

		LNLabel javaClassLabel = LNLabel.createCaption(UIText.DE("Java-Klassenname:"));
		rowPanel.addRow(javaClassLabel, new DefaultMainComponent(javaClassInnerFormPanel), FormAlignment.HORIZONTAL_FILL);

		IDENode node = model.getCurrentNode();
		if (node instanceof RQLInterfaceNode) {
			// The event is ignored and the schema is read from the node on each call.
			model.registerAndExecutePropertyChangeListener("isParentIMDBSchema", e -> {

				IMDBSchemaNode schema = ((RQLInterfaceNode) node).getIMDBSchema();
				// A non-null schema shows the label and field; a null schema hides both together.
				boolean visible = schema != null;
				javaClassLabel.setVisible(visible);
				javaClassInnerFormPanel.setVisible(visible);

			});
		}

	}
}
