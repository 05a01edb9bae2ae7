/*
 * Drives a dashboard editor through the NewNodes and UserSteps helpers to check saving, reopening
 * and detail panels. Each test builds its nodes inside withEditor, which hands over the editor's
 * section. The tests that reopen save with DOMUserActions.saveToFile, then open the file in a new
 * DOMMain on the event thread and close it in a finally block. The other tests stay in one editor
 * and check a panel field, an image's scaled size, or that a panel paints without error.
 */
package com.calnolio.common.dom.dashboard.elements;

import static com.calnolio.common.dom.base.UserSteps.child;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.ColumnStyleConfigurationContainer;
import com.calnolio.common.dom.dashboard.elements.ui.ImageElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.sections.styles.StyleConfigDPSection;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dashboard UI tree (a container holding a text that refers to a field) saved and opened again: the tree
 * comes back and the text refers to the loaded field.
 */
class DashboardDocumentTest {

	@TempDir
	Path dir;

	@Test
	void uiTreeWithReferenceSurvivesSaveAndOpen() throws Exception {
		// The same path is used for the save in the first lambda and the open in the second.
		File file = dir.resolve("dashboard.lndash").toFile();
		withEditor(DOMMain.Kind.DASHBOARD, section -> {
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			// The field goes under the variable root, while the label goes under the UI root, so
			// the label's reference crosses the two subtrees. After loading, that reference must
			// resolve to the loaded variable.
			InputFieldElement field = add(ctx, dashboard.getVariableRootElement(), InputFieldElement.NEW_NODE_CONFIG, "Gruss");
			LNPanelElement page = add(ctx, dashboard.getRootElementUI(), LNPanelElement.NEW_NODE_CONFIG, "Seite");
			LNLabelElement label = add(ctx, page, LNLabelElement.NEW_NODE_CONFIG, "Titel");
			// The text type is switched to Reference before the reference itself is set. The keys
			// are the property names the edit controller takes.
			label.getEditController().setValue(ctx, "keyTextType", UIElement.TitleType.Reference);
			label.getEditController().setValue(ctx, "keyTextReference", field);
			// The view password is cleared with null before saving. The save result is asserted,
			// so a failed save stops the test here rather than at the open.
			dashboard.setViewPassword(ctx, null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			return null;
		});
		onEventThread(() -> {
			// The reopened editor is closed in the finally block, so a failing assertion does not
			// leave it open.
			DOMMain editor = DOMMain.open(DOMMain.Kind.DASHBOARD, file, false);
			try {
				Dashboard dashboard = (Dashboard) editor.getSection().getCurrentDOMRoot();
				// The page is the first child of the UI root and the label is the first child of
				// the page, matching the order they were added in.
				AbstractDOMNode page = dashboard.getRootElementUI().getChildren().get(0);
				LNLabelElement label = (LNLabelElement) page.getChildren().get(0);
				assertEquals("Seite", page.toString());
				assertEquals("Titel", label.toString());
				assertEquals(UIElement.TitleType.Reference, label.getLayoutConfiguration().getSelectedTextType());
				// assertSame, not assertEquals: the loaded reference must be the very node held in
				// the loaded variable root, not an equal copy.
				assertSame(dashboard.getVariableRootElement().getChildren().get(0), label.getLayoutConfiguration().getTextReference());
			} finally {
				editor.close();
			}
			return null;
		});
	}

	/** A table's column style row that has no style class yet is saved, and opens again without one. */
	@Test
	void columnStyleRowWithoutStyleClassIsSaved() throws Exception {
		File file = dir.resolve("dashboard.lndash").toFile();
		withEditor(DOMMain.Kind.DASHBOARD, section -> {
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			ScriptTableElement table = add(ctx, dashboard.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, "Tabelle");
			// The flag for user-defined column style classes is set first. The list set next holds
			// one row, for column "Spalte", with no style class element.
			table.getEditController().setValue(ctx,
					ScriptTableElement.ScriptTableElementEditController.USE_USER_DEFINED_STYLE_CLASSES_FOR_COLUMN, true);
			table.getEditController().setValue(ctx, ScriptTableElement.ScriptTableElementEditController.COLUMN_STYLE_CONFIG_LIST,
					new ArrayList<>(List.of(new ColumnStyleConfigurationContainer("Spalte", false))));
			dashboard.setViewPassword(ctx, null);
			assertTrue(DOMUserActions.saveToFile(section, file, null));
			return null;
		});
		onEventThread(() -> {
			DOMMain editor = DOMMain.open(DOMMain.Kind.DASHBOARD, file, false);
			try {
				Dashboard dashboard = (Dashboard) editor.getSection().getCurrentDOMRoot();
				// child looks the node up by its name, here "Tabelle".
				ScriptTableElement table = (ScriptTableElement) child(dashboard.getVariableRootElement(), "Tabelle");
				List<ColumnStyleConfigurationContainer> rows = table.getColumnStyleConfigurationContainerList();
				assertEquals(1, rows.size());
				assertEquals("Spalte", rows.get(0).getColumnName());
				// After reopening, the row list must hold exactly one row with the same column
				// name, and its style class must be null.
				assertNull(rows.get(0).getStyleClassElement());
			} finally {
				editor.close();
			}
			return null;
		});
	}

	/** A table's detail panel opens and its style class field picks one of the dashboard's own style classes. */
	@Test
	void tablePicksOwnStyleClass() throws Exception {
		withEditor(DOMMain.Kind.DASHBOARD, section -> {
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			// The style class is added under the dashboard's own "Formatierung" node, so the field
			// picks a class of this dashboard.
			StyleClassElement styleClass = add(ctx, child(dashboard, "Formatierung"), StyleClassElement.NEW_NODE_CONFIGURATION, "Kopf");
			// Selecting the table shows its detail panel; the style class field is fetched from
			// the context only after this selection.
			select(section, add(ctx, dashboard.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, "Umsatz"));
			DOMTreeSelectionField field = StyleConfigDPSection.getStyleClassSelectionField(ctx);
			field.setSelectedItem(styleClass);
			// The value the field reports as its editor value must be the very instance chosen
			// with setSelectedItem.
			assertSame(styleClass, field.getCellEditorValue());
			return null;
		});
	}

	/** An image with both sizes fixed but the height left at 0 is scaled to the fixed width, keeping its aspect ratio. */
	@Test
	void imageWithFixedWidthAndZeroHeightKeepsItsRatio() throws Exception {
		withEditor(DOMMain.Kind.DASHBOARD, section -> {
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			LNPanelElement page = add(ctx, dashboard.getRootElementUI(), LNPanelElement.NEW_NODE_CONFIG, "Seite");
			ImageElement image = add(ctx, page, ImageElement.NEW_NODE_CONFIG, "Logo");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Example: a 200 by 100 source, a fixed width of 50 and a height of 0 give 50 by 25,
			// which keeps the 2:1 ratio.
			ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
			image.getEditController().setValue(ctx, "keyByteCode", png.toByteArray());
			image.getEditController().setValue(ctx, "keyShowWidth", true);
			image.getEditController().setValue(ctx, "keyShowHight", true);
			image.getEditController().setValue(ctx, "keyWidth", 50);
			image.getEditController().setValue(ctx, "keyHight", 0);
			// Wrapping the image in an ImageIcon loads it fully, so getWidth and getHeight with a
			// null observer return real sizes rather than -1.
			Image shown = new ImageIcon(image.getImage()).getImage();
			assertEquals(List.of(50, 25), List.of(shown.getWidth(null), shown.getHeight(null)));
			return null;
		});
	}

	/** A scene's detail panel (its parts listed with check boxes) paints. */
	@Test
	void scenePanelPaints() throws Exception {
		withEditor(DOMMain.Kind.DASHBOARD, section -> {
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			// The scene gets a panel child, so its list of parts is not empty when the panel
			// paints.
			SceneElement scene = add(ctx, dashboard.getRootElementUI(), SceneElement.NEW_NODE_CONFIG, "Start");
			add(ctx, scene, LNPanelElement.NEW_NODE_CONFIG, "Seite");
			select(section, scene);
			// Validating the top-level window lays out the section so that it has a width and a
			// height; a BufferedImage of size zero would throw.
			section.getTopLevelAncestor().validate();
			// No assertion follows: the test passes as long as painting throws nothing.
			section.paint(new BufferedImage(section.getWidth(), section.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			return null;
		});
	}
}
