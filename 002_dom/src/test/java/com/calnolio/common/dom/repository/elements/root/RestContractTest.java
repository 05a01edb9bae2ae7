/*
 * Checks the REST parts of a dashboard, which are switched on by feature preview system properties
 * that each test clears again in a finally block. The first test builds a schema with nested
 * resources in the REST root folder. It returns the roots, the schema and two URI paths out of the
 * editor, and the assertions run outside it. The second test opens an editor with a configured
 * schema selected. It then presses the schema panel's generate links, answering the folder chooser
 * and the message dialogs, and counts the Java files written.
 */
package com.calnolio.common.dom.repository.elements.root;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.UserSteps.components;
import static com.calnolio.common.dom.base.UserSteps.onEventThread;
import static com.calnolio.common.dom.base.UserSteps.press;
import static com.calnolio.common.dom.base.UserSteps.select;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With the REST feature on, a dashboard holds a REST contract; an IMDB schema with nested resources is offered
 * as a resource definition root; each of its static resources gets a URI path segment of its own.
 */
class RestContractTest {

	@Test
	void nestedResourcesOfASchemaFormTheContract() throws Exception {
		// The flag is set before withEditor opens the dashboard; the finally block clears it
		// whatever the outcome.
		System.setProperty(FeaturePreviewKey.REST.getPropertyName(), "true");
		try {
			List<Object> contract = withEditor(DOMMain.Kind.DASHBOARD, section -> {
				DOMUIContext ctx = section.getUIContext();
				Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
				// The REST root folder is found by its class among the dashboard's children.
				RepositoryRESTRootFolder root = dashboard.getChildByClassType(RepositoryRESTRootFolder.class);
				IMDBSchemaElement schema = add(ctx, root, IMDBSchemaElement.CONFIG, "Kunden");
				// Each resource configuration is made for its own parent, the schema here and the
				// list below. The cast gives add the NewNodeConfiguration type it takes.
				RepositoryResourceElement list = add(ctx, schema,
						(NewNodeConfiguration<?>) RepositoryResourceElement.createNewResourceNodeConfiguration(schema), "liste");
				RepositoryResourceElement active = add(ctx, list,
						(NewNodeConfiguration<?>) RepositoryResourceElement.createNewResourceNodeConfiguration(list), "aktiv");
				List<Object> roots = new ArrayList<>();
				// The roots are copied into a list so they can be compared with List.of(schema) by
				// equals.
				dashboard.getResourceDefinitionRoots().forEach(roots::add);
				// Values leave the editor as one list: index 0 holds the roots, 1 the expected
				// roots, 2 the path of "liste" and 3 the path of "aktiv".
				return List.of(roots, List.of(schema), list.getURIPath(), active.getURIPath());
			});
			// The schema must be the one and only resource definition root.
			assertEquals(contract.get(1), contract.get(0));
			assertFalse(contract.get(2).toString().isEmpty());
			// The nested resource "aktiv" must not share the path of its parent "liste", whose own
			// path must not be empty.
			assertNotEquals(contract.get(2), contract.get(3));
		} finally {
			System.clearProperty(FeaturePreviewKey.REST.getPropertyName());
		}
	}

	/** The generate links of a saved, valid schema's panel write the Java sources into the chosen checkout folder. */
	@Test
	void generateLinksWriteSources(@TempDir Path checkout) throws Exception {
		// the REST folder is shown in the explorer with the script REST feature
		System.setProperty(FeaturePreviewKey.REST.getPropertyName(), "true");
		// Both flags are needed here, and both are cleared in the finally block.
		System.setProperty(FeaturePreviewKey.SCRIPT_REST.getPropertyName(), "true");
		try {
			DOMMain editor = onEventThread(() -> {
				DOMMain opened = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
				DOMExplorerDetailSection section = opened.getSection();
				DOMUIContext ctx = section.getUIContext();
				Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
				IMDBSchemaElement schema = add(ctx, dashboard.getChildByClassType(RepositoryRESTRootFolder.class), IMDBSchemaElement.CONFIG, "Kunden");
				schema.getEditController().setValue(ctx, IMDBSchemaElement.IMDBSchemaElementEditController.PROPERTY_ROOT_PACKAGE, "de.kunden");
				schema.getEditController().setValue(ctx, IMDBSchemaElement.IMDBSchemaElementEditController.PROPERTY_IMDB_BUILDER_CLASS_NAME, "KundenBuilder");
				RepositoryResourceElement list = add(ctx, schema,
						(NewNodeConfiguration<?>) RepositoryResourceElement.createNewResourceNodeConfiguration(schema), "liste");
				list.getEditController().setValue(ctx, AbstractResourceElement.AbstractResourceEditController.JAVA_CLASS_NAME_KEY, "Liste");
				dashboard.setViewPassword(ctx, null);
				// Selecting the schema shows its panel, where the generate links are pressed
				// later.
				select(section, schema);
				return opened;
			});
			// the schema's panel is shown (its fields may take their values once more when the focus moves)
			onEventThread(() -> null);
			onEventThread(() -> {
				DOMExplorerDetailSection section = editor.getSection();
				File file = checkout.resolve("kunden.lndash").toFile();
				// Each run saves to the same file first, then presses its link; the two runs
				// differ only in the link text and the message title.
				generate(section, file, "Erzeugen (Server)", "Container-Klassen erstellen", checkout.toFile());
				generate(section, file, "Stubs erzeugen", "Ressourcen-Stubs erstellen", checkout.toFile());
				editor.close();
				return null;
			});
			// Files.walk is closed by try-with-resources and throws if src/prod was not created.
			// The two runs must leave exactly two .java files under it.
			try (Stream<Path> sources = Files.walk(checkout.resolve("src/prod"))) {
				assertEquals(2, sources.filter(each -> each.toString().endsWith(".java")).count());
			}
		} finally {
			System.clearProperty(FeaturePreviewKey.REST.getPropertyName());
			System.clearProperty(FeaturePreviewKey.SCRIPT_REST.getPropertyName());
		}
	}

	/** Saves the document (the links generate from saved data), clicks the link, chooses the checkout folder and confirms the message. */
	private static void generate(DOMExplorerDetailSection section, File file, String link, String title, File checkout) {
		// The document is saved before each link, because the links generate from the saved data.
		assertTrue(DOMUserActions.saveToFile(section, file, null));
		// The dialog answers are registered before the link is pressed: first the folder chooser,
		// then the message with the given title.
		answerDialog("Checkout-Ordner w\u00e4hlen", dialog -> {
			JFileChooser chooser = components(dialog, JFileChooser.class).get(0);
			// approveSelection confirms the chosen folder, as the chooser's approve button would.
			chooser.setSelectedFile(checkout);
			chooser.approveSelection();
		});
		answerDialog(title, "OK");
		press(section, link);
	}
}
