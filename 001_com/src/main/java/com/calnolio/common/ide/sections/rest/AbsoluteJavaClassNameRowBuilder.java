/*
 * Adds a "Java-Klassenname:" row to an IDE detail panel, showing a class-name field bound to the
 * model key "propJavaClassNameKey" with the caption "Absoluter Pfad" stacked beneath it. The field
 * and its caption share an embedded inner form panel, which becomes the row's main component. When
 * the current node is an RQLInterfaceNode, a listener on "isParentIMDBSchema" shows the label and
 * panel only while that node has no IMDB schema. For any other node type the row is never hidden
 * by this code.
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
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.IdentifierPath;

public class AbsoluteJavaClassNameRowBuilder implements RowBuilder {

	/**
	 * Single shared instance; create keeps no state in the builder, so every panel can reuse it.
	 */
	public static final RowBuilder ROW_BUILDER = new AbsoluteJavaClassNameRowBuilder();

	private static final String PROP_JAVA_CLASS_NAME = "propJavaClassNameKey";

	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel model) {
		InnerFormPanel javaClassInnerFormPanel = new InnerFormPanel();
		FormLayout formLayout = FormLayout.createEmbeddedDefault(javaClassInnerFormPanel);

		PanelDataField javaClassDataField = new PanelDataField(ideContext,
				UserDefinedDataType.valueOf(IdentifierPath.TYPE)) {

			@Override
			public void setUsable(boolean usable) {
				// The passed flag is ignored and usability is always updated with false, so
				// callers cannot make this field usable through setUsable.
				LNSwingUtilities.updateUsability(this, this, false);
			}
		};
		javaClassDataField.setModelAndKey(model, PROP_JAVA_CLASS_NAME);

		formLayout.add(0, 0, javaClassDataField, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Absoluter Pfad")));
		// Removing the gap before row 1 places the caption directly under the field.
		formLayout.setVerticalGapBefore(1, FormGap.NO_GAP);
		// Column 0 takes any spare width, so the field stretches with the row.
		formLayout.addColumnToFillIfSpaceAvailable(0);

		LNLabel javaClassLabel = LNLabel.createCaption(UIText.DE("Java-Klassenname:"));
		rowPanel.addRow(javaClassLabel, new DefaultMainComponent(javaClassInnerFormPanel), FormAlignment.HORIZONTAL_FILL);

		IDENode node = model.getCurrentNode();
		if (node instanceof RQLInterfaceNode) {
			// The listener ignores its event and reads the schema from the node again on each
			// call, so the result depends only on the node's current state.
			model.registerAndExecutePropertyChangeListener("isParentIMDBSchema", e -> {

				IMDBSchemaNode schema = ((RQLInterfaceNode) node).getIMDBSchema();
				// Visible exactly when the schema is null; ChoosableJavaClassNameRowBuilder uses
				// the inverse test, so the two rows are shown for opposite cases.
				boolean visible = schema == null;
				javaClassLabel.setVisible(visible);
				javaClassInnerFormPanel.setVisible(visible);
			});
		}
	}

}
