package ln.ui_node.styling;

import java.util.List;

import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code ln.ui_node.styling.StyleIdentifiers}: the identifiers of the style element types of the visuals. */
public final class StyleIdentifiers {
	public static final Identifier ELEMENT_TYPE_BINARY = Identifier.valueOf("Binary");
	public static final Identifier ELEMENT_TYPE_BORDER_PANE = Identifier.valueOf("BorderPane");
	public static final Identifier ELEMENT_TYPE_BUTTON = Identifier.valueOf("Button");
	public static final Identifier ELEMENT_TYPE_CHECK_BOX = Identifier.valueOf("CheckBox");
	public static final Identifier ELEMENT_TYPE_DATE_PICKER = Identifier.valueOf("DatePicker");
	public static final Identifier ELEMENT_TYPE_FILE_CHOOSER = Identifier.valueOf("FileChooser");
	public static final Identifier ELEMENT_TYPE_GRID_PANE = Identifier.valueOf("GridPane");
	public static final Identifier ELEMENT_TYPE_HORIZONTAL_PANE = Identifier.valueOf("HorizontalPane");
	public static final Identifier ELEMENT_TYPE_HYPERLINK = Identifier.valueOf("Hyperlink");
	public static final Identifier ELEMENT_TYPE_IMAGE = Identifier.valueOf("Image");
	public static final Identifier ELEMENT_TYPE_INPUT_FIELD = Identifier.valueOf("InputField");
	public static final Identifier ELEMENT_TYPE_ITEM_CHOOSER = Identifier.valueOf("ItemChooser");
	public static final Identifier ELEMENT_TYPE_LABEL = Identifier.valueOf("Label");
	public static final Identifier ELEMENT_TYPE_LIST_EDITOR_GRID = Identifier.valueOf("ListEditorGrid");
	public static final Identifier ELEMENT_TYPE_PASSWORD_FIELD = Identifier.valueOf("PasswordField");
	public static final Identifier ELEMENT_TYPE_RADIO_BUTTON = Identifier.valueOf("RadioButton");
	public static final Identifier ELEMENT_TYPE_REGION = Identifier.valueOf("Region");
	public static final Identifier ELEMENT_TYPE_SCENE = Identifier.valueOf("Scene");
	public static final Identifier ELEMENT_TYPE_SEPARATOR = Identifier.valueOf("Separator");
	public static final Identifier ELEMENT_TYPE_SLIDER = Identifier.valueOf("Slider");
	public static final Identifier ELEMENT_TYPE_SPLIT_PANE = Identifier.valueOf("SplitPane");
	public static final Identifier ELEMENT_TYPE_STAGE = Identifier.valueOf("Stage");
	public static final Identifier ELEMENT_TYPE_STAGE_BAR = Identifier.valueOf("StageBar");
	public static final Identifier ELEMENT_TYPE_TAB_PANE = Identifier.valueOf("TabPane");
	public static final Identifier ELEMENT_TYPE_TEXT_AREA = Identifier.valueOf("TextArea");
	public static final Identifier ELEMENT_TYPE_THEATER = Identifier.valueOf("Theater");
	public static final Identifier ELEMENT_TYPE_TIME_CHOOSER = Identifier.valueOf("TimeChooser");
	public static final Identifier ELEMENT_TYPE_TREE_SELECTION = Identifier.valueOf("TreeSelection");
	public static final Identifier ELEMENT_TYPE_TREE_VIEW = Identifier.valueOf("TreeView");
	public static final Identifier ELEMENT_TYPE_VERTICAL_PANE = Identifier.valueOf("VerticalPane");
	public static final Identifier ELEMENT_TYPE_WEB_VIEW = Identifier.valueOf("WebView");

	/** All element types. */
	public static final List<Identifier> ALL_ELEMENT_TYPES = List.of(ELEMENT_TYPE_BINARY, ELEMENT_TYPE_BORDER_PANE, ELEMENT_TYPE_BUTTON, ELEMENT_TYPE_CHECK_BOX, ELEMENT_TYPE_DATE_PICKER, ELEMENT_TYPE_FILE_CHOOSER, ELEMENT_TYPE_GRID_PANE, ELEMENT_TYPE_HORIZONTAL_PANE, ELEMENT_TYPE_HYPERLINK, ELEMENT_TYPE_IMAGE, ELEMENT_TYPE_INPUT_FIELD, ELEMENT_TYPE_ITEM_CHOOSER, ELEMENT_TYPE_LABEL, ELEMENT_TYPE_LIST_EDITOR_GRID, ELEMENT_TYPE_PASSWORD_FIELD, ELEMENT_TYPE_RADIO_BUTTON, ELEMENT_TYPE_REGION, ELEMENT_TYPE_SCENE, ELEMENT_TYPE_SEPARATOR, ELEMENT_TYPE_SLIDER, ELEMENT_TYPE_SPLIT_PANE, ELEMENT_TYPE_STAGE, ELEMENT_TYPE_STAGE_BAR, ELEMENT_TYPE_TAB_PANE, ELEMENT_TYPE_TEXT_AREA, ELEMENT_TYPE_THEATER, ELEMENT_TYPE_TIME_CHOOSER, ELEMENT_TYPE_TREE_SELECTION, ELEMENT_TYPE_TREE_VIEW, ELEMENT_TYPE_VERTICAL_PANE, ELEMENT_TYPE_WEB_VIEW);

	private StyleIdentifiers() {
	}
}
