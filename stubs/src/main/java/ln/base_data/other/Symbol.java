/*
 * Registers every named constant in two static maps, by id and by name, as it is built; the maps
 * are declared before the constants, so they exist when the constants register, and NIL, having no
 * name, stays out of both. Lookups go through these maps: valueOf, tryValueOf and decode for plain
 * names or numeric ids, and readResolve, which returns the registered constant for a plain symbol
 * after deserialization. Combined symbols are built by combine or decode, take the id and size of
 * their first part, and encode back into the same nested "kind(part,part)" form that decode splits
 * at top-level commas. getImage builds the picture on first use and caches it; combined symbols
 * draw from their parts' cached pictures. equals and hashCode compare value(), which is the id for
 * a plain symbol and the kind with its parts for a combined one.
 */
package ln.base_data.other;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.other.Symbol}: an icon, as a value. Each constant has its icon id
 * ({@link #getIconID()}) and a size taken from its name ({@code ..._16} is 16 pixels, {@code ..._24} 24; names without a
 * size are 16). Its picture is read from {@code icons/<NAME>.png} next to this class; where no picture exists it is a
 * blank (transparent) placeholder of that size. Symbols can be combined: a cascading symbol draws its parts on top of
 * each other (overlays), a multi symbol draws them side by side, a disabled symbol is a greyed copy.
 */
public final class Symbol extends Data<Symbol> {

	private static final long serialVersionUID = 1L;

	private static final Map<Integer, Symbol> BY_ID = new LinkedHashMap<>();
	private static final Map<String, Symbol> BY_NAME = new LinkedHashMap<>();

	private enum Kind {
		BASE, CASCADING, MULTI, DISABLED
	}

	public static final Symbol NIL = new Symbol(0, null, 16);

	public static final Symbol ABORT_16 = new Symbol(1, "ABORT_16", 16);
	public static final Symbol ACCOUNT_DIFF_16 = new Symbol(2, "ACCOUNT_DIFF_16", 16);
	public static final Symbol ACCOUNT_SALDO_END_16 = new Symbol(3, "ACCOUNT_SALDO_END_16", 16);
	public static final Symbol ADD_16 = new Symbol(4, "ADD_16", 16);
	public static final Symbol ANY_DATA_16 = new Symbol(5, "ANY_DATA_16", 16);
	public static final Symbol ARROW_DOWN_16 = new Symbol(6, "ARROW_DOWN_16", 16);
	public static final Symbol ARROW_LEFT_16 = new Symbol(7, "ARROW_LEFT_16", 16);
	public static final Symbol ARROW_LEFT_RIGHT_BLUE_16 = new Symbol(8, "ARROW_LEFT_RIGHT_BLUE_16", 16);
	public static final Symbol ARROW_RIGHT_16 = new Symbol(9, "ARROW_RIGHT_16", 16);
	public static final Symbol ARROW_UP_16 = new Symbol(10, "ARROW_UP_16", 16);
	public static final Symbol ATTRIBUTE_HIERARCHY = new Symbol(11, "ATTRIBUTE_HIERARCHY", 16);
	public static final Symbol BALL_PEN_LEFT_16 = new Symbol(12, "BALL_PEN_LEFT_16", 16);
	public static final Symbol BII_CUBES = new Symbol(13, "BII_CUBES", 16);
	public static final Symbol BII_CUBES_BLUE = new Symbol(14, "BII_CUBES_BLUE", 16);
	public static final Symbol BII_NODE = new Symbol(15, "BII_NODE", 16);
	public static final Symbol BII_PLUG = new Symbol(16, "BII_PLUG", 16);
	public static final Symbol BII_SERVER = new Symbol(17, "BII_SERVER", 16);
	public static final Symbol BII_TABLE_SQL = new Symbol(18, "BII_TABLE_SQL", 16);
	public static final Symbol BINARY = new Symbol(19, "BINARY", 16);
	public static final Symbol BLUE_BULLET_8 = new Symbol(20, "BLUE_BULLET_8", 8);
	public static final Symbol BORDER = new Symbol(21, "BORDER", 16);
	public static final Symbol BUG_16 = new Symbol(22, "BUG_16", 16);
	public static final Symbol BULLET_BLUE_16 = new Symbol(23, "BULLET_BLUE_16", 16);
	public static final Symbol BULLET_GREEN_16 = new Symbol(24, "BULLET_GREEN_16", 16);
	public static final Symbol BULLET_GREY_16 = new Symbol(25, "BULLET_GREY_16", 16);
	public static final Symbol BULLET_RED_16 = new Symbol(26, "BULLET_RED_16", 16);
	public static final Symbol BULLET_RED_LEFT_16 = new Symbol(27, "BULLET_RED_LEFT_16", 16);
	public static final Symbol BULLET_YELLOW_16 = new Symbol(28, "BULLET_YELLOW_16", 16);
	public static final Symbol BUSINESSEVENT_FORM = new Symbol(29, "BUSINESSEVENT_FORM", 16);
	public static final Symbol BYTE_16 = new Symbol(30, "BYTE_16", 16);
	public static final Symbol CALNOLIO_DATA_MODEL = new Symbol(31, "CALNOLIO_DATA_MODEL", 16);
	public static final Symbol CATEGORY_SMALL_16 = new Symbol(32, "CATEGORY_SMALL_16", 16);
	public static final Symbol CHAPTER_16 = new Symbol(33, "CHAPTER_16", 16);
	public static final Symbol CHECKBOX_SELECTED = new Symbol(34, "CHECKBOX_SELECTED", 16);
	public static final Symbol CHECKBOX_SELECTION = new Symbol(35, "CHECKBOX_SELECTION", 16);
	public static final Symbol CHECKBOX_UNSELECTED = new Symbol(36, "CHECKBOX_UNSELECTED", 16);
	public static final Symbol CHECKBOX_UNSELECTED_DISABLED = new Symbol(37, "CHECKBOX_UNSELECTED_DISABLED", 16);
	public static final Symbol CLIP_16 = new Symbol(38, "CLIP_16", 16);
	public static final Symbol CLOSE_BUTTON_WHITE_16 = new Symbol(39, "CLOSE_BUTTON_WHITE_16", 16);
	public static final Symbol CODE_JAVA = new Symbol(40, "CODE_JAVA", 16);
	public static final Symbol COLLAPSE_BLUE_16 = new Symbol(41, "COLLAPSE_BLUE_16", 16);
	public static final Symbol COLOR_CONFIG_16 = new Symbol(42, "COLOR_CONFIG_16", 16);
	public static final Symbol COLOR_GRADIENT_16 = new Symbol(43, "COLOR_GRADIENT_16", 16);
	public static final Symbol COLUMN_16 = new Symbol(44, "COLUMN_16", 16);
	public static final Symbol COMMIT_16 = new Symbol(45, "COMMIT_16", 16);
	public static final Symbol COMPANY_16_SMALL = new Symbol(46, "COMPANY_16_SMALL", 16);
	public static final Symbol CONFIG_16 = new Symbol(47, "CONFIG_16", 16);
	public static final Symbol CONFIG_24 = new Symbol(48, "CONFIG_24", 24);
	public static final Symbol COPY_16 = new Symbol(49, "COPY_16", 16);
	public static final Symbol CORPORATEDESIGN_PDFSETTINGS_16 = new Symbol(50, "CORPORATEDESIGN_PDFSETTINGS_16", 16);
	public static final Symbol CURRENCY_16 = new Symbol(51, "CURRENCY_16", 16);
	public static final Symbol CUT_16 = new Symbol(52, "CUT_16", 16);
	public static final Symbol DAILYTASKS_16 = new Symbol(53, "DAILYTASKS_16", 16);
	public static final Symbol DATABASE_16 = new Symbol(54, "DATABASE_16", 16);
	public static final Symbol DATABASE_BLUE = new Symbol(55, "DATABASE_BLUE", 16);
	public static final Symbol DATABASE_GREEN = new Symbol(56, "DATABASE_GREEN", 16);
	public static final Symbol DATABASE_WHITE = new Symbol(57, "DATABASE_WHITE", 16);
	public static final Symbol DATABASE_YELLOW = new Symbol(58, "DATABASE_YELLOW", 16);
	public static final Symbol DATABASE_YELLOW_COPY = new Symbol(59, "DATABASE_YELLOW_COPY", 16);
	public static final Symbol DATE_AND_TIME_16 = new Symbol(60, "DATE_AND_TIME_16", 16);
	public static final Symbol DECIMAL_16 = new Symbol(61, "DECIMAL_16", 16);
	public static final Symbol DEFAULT_16 = new Symbol(62, "DEFAULT_16", 16);
	public static final Symbol DELETE_16 = new Symbol(63, "DELETE_16", 16);
	public static final Symbol DESCRIPTION_16 = new Symbol(64, "DESCRIPTION_16", 16);
	public static final Symbol DESIGNMODE_16 = new Symbol(65, "DESIGNMODE_16", 16);
	public static final Symbol DEVIANTYEAR_16 = new Symbol(66, "DEVIANTYEAR_16", 16);
	public static final Symbol DICTIONARY_16 = new Symbol(67, "DICTIONARY_16", 16);
	public static final Symbol DIFFERENCE_ELIMINATION_16 = new Symbol(68, "DIFFERENCE_ELIMINATION_16", 16);
	public static final Symbol DIRECTORY = new Symbol(69, "DIRECTORY", 16);
	public static final Symbol DOCKINGSTATE_16 = new Symbol(70, "DOCKINGSTATE_16", 16);
	public static final Symbol DOCUMENT_16 = new Symbol(71, "DOCUMENT_16", 16);
	public static final Symbol DOCUMENT_ADD = new Symbol(72, "DOCUMENT_ADD", 16);
	public static final Symbol DOCUMENT_INTO_16 = new Symbol(73, "DOCUMENT_INTO_16", 16);
	public static final Symbol DOCUMENT_OUT_16 = new Symbol(74, "DOCUMENT_OUT_16", 16);
	public static final Symbol DOUBLE2_16 = new Symbol(75, "DOUBLE2_16", 16);
	public static final Symbol DOUBLE_16 = new Symbol(76, "DOUBLE_16", 16);
	public static final Symbol EDIT_16 = new Symbol(77, "EDIT_16", 16);
	public static final Symbol EDIT_WINDOW_16 = new Symbol(78, "EDIT_WINDOW_16", 16);
	public static final Symbol EMPTY_16 = new Symbol(79, "EMPTY_16", 16);
	public static final Symbol ENTRY_GENERATOR_16 = new Symbol(80, "ENTRY_GENERATOR_16", 16);
	public static final Symbol ERROR_16 = new Symbol(81, "ERROR_16", 16);
	public static final Symbol EXCEL_16 = new Symbol(82, "EXCEL_16", 16);
	public static final Symbol EXPERT = new Symbol(83, "EXPERT", 16);
	public static final Symbol FIELD_GROUP_16 = new Symbol(84, "FIELD_GROUP_16", 16);
	public static final Symbol FILE_16 = new Symbol(85, "FILE_16", 16);
	public static final Symbol FILTER_16 = new Symbol(86, "FILTER_16", 16);
	public static final Symbol FINDNEXT_16 = new Symbol(87, "FINDNEXT_16", 16);
	public static final Symbol FIND_16 = new Symbol(88, "FIND_16", 16);
	public static final Symbol FIND_OVERLAY = new Symbol(89, "FIND_OVERLAY", 16);
	public static final Symbol FLAG_BLUE_16 = new Symbol(90, "FLAG_BLUE_16", 16);
	public static final Symbol FLAG_EU = new Symbol(91, "FLAG_EU", 16);
	public static final Symbol FLAG_GERMANY = new Symbol(92, "FLAG_GERMANY", 16);
	public static final Symbol FLOAT_16 = new Symbol(93, "FLOAT_16", 16);
	public static final Symbol FOLDER_16 = new Symbol(94, "FOLDER_16", 16);
	public static final Symbol FOLDER_AS_ROOT_16 = new Symbol(95, "FOLDER_AS_ROOT_16", 16);
	public static final Symbol FOLDER_AS_ROOT_24 = new Symbol(96, "FOLDER_AS_ROOT_24", 24);
	public static final Symbol FOLDER_BLUE_16 = new Symbol(97, "FOLDER_BLUE_16", 16);
	public static final Symbol FOLDER_COLLAPSE_16 = new Symbol(98, "FOLDER_COLLAPSE_16", 16);
	public static final Symbol FOLDER_EXPAND_16 = new Symbol(99, "FOLDER_EXPAND_16", 16);
	public static final Symbol FOLDER_EXPANSION_CONTROL_16 = new Symbol(100, "FOLDER_EXPANSION_CONTROL_16", 16);
	public static final Symbol FOLDER_GREEN_16 = new Symbol(101, "FOLDER_GREEN_16", 16);
	public static final Symbol FOLDER_UP_16 = new Symbol(102, "FOLDER_UP_16", 16);
	public static final Symbol FOLDER_UP_24 = new Symbol(103, "FOLDER_UP_24", 24);
	public static final Symbol FORMULA_16 = new Symbol(104, "FORMULA_16", 16);
	public static final Symbol FORMULA_SMALL_16 = new Symbol(105, "FORMULA_SMALL_16", 16);
	public static final Symbol FORM_BRAMBLE = new Symbol(106, "FORM_BRAMBLE", 16);
	public static final Symbol FORM_GREEN = new Symbol(107, "FORM_GREEN", 16);
	public static final Symbol FORM_RED = new Symbol(108, "FORM_RED", 16);
	public static final Symbol FORM_WHITE = new Symbol(109, "FORM_WHITE", 16);
	public static final Symbol FORM_YELLOW = new Symbol(110, "FORM_YELLOW", 16);
	public static final Symbol GARBAGE_16 = new Symbol(111, "GARBAGE_16", 16);
	public static final Symbol GLOBAL = new Symbol(112, "GLOBAL", 16);
	public static final Symbol GRAPH_DIRECTED_16 = new Symbol(113, "GRAPH_DIRECTED_16", 16);
	public static final Symbol GROUP_16 = new Symbol(114, "GROUP_16", 16);
	public static final Symbol HELP_16 = new Symbol(115, "HELP_16", 16);
	public static final Symbol HISTORY_EDIT_16 = new Symbol(116, "HISTORY_EDIT_16", 16);
	public static final Symbol IMAGE_16 = new Symbol(117, "IMAGE_16", 16);
	public static final Symbol IMAGE_TIP_16 = new Symbol(118, "IMAGE_TIP_16", 16);
	public static final Symbol INDEX = new Symbol(119, "INDEX", 16);
	public static final Symbol INSTANCE_DOCUMENT_16 = new Symbol(120, "INSTANCE_DOCUMENT_16", 16);
	public static final Symbol INT_16 = new Symbol(121, "INT_16", 16);
	public static final Symbol JOB_16 = new Symbol(122, "JOB_16", 16);
	public static final Symbol JOB_EXECUTION_GROUP_16 = new Symbol(123, "JOB_EXECUTION_GROUP_16", 16);
	public static final Symbol KEYBOARD_KEY_16 = new Symbol(124, "KEYBOARD_KEY_16", 16);
	public static final Symbol LABEL_16 = new Symbol(125, "LABEL_16", 16);
	public static final Symbol LEFT_CURLY_BRACKET = new Symbol(126, "LEFT_CURLY_BRACKET", 16);
	public static final Symbol LN_SERVER = new Symbol(127, "LN_SERVER", 16);
	public static final Symbol LOCK_11 = new Symbol(128, "LOCK_11", 11);
	public static final Symbol LOGO_CALNOLIO_16 = new Symbol(129, "LOGO_CALNOLIO_16", 16);
	public static final Symbol LOGO_CALNOLIO_16_SMALL = new Symbol(130, "LOGO_CALNOLIO_16_SMALL", 16);
	public static final Symbol LONG_16 = new Symbol(131, "LONG_16", 16);
	public static final Symbol MAIL_16 = new Symbol(132, "MAIL_16", 16);
	public static final Symbol MAIL_SERVER = new Symbol(133, "MAIL_SERVER", 16);
	public static final Symbol MANDATORY_FIELD_16 = new Symbol(134, "MANDATORY_FIELD_16", 16);
	public static final Symbol MANDATORY_FIELD_IF_AVAILABLE_16 = new Symbol(135, "MANDATORY_FIELD_IF_AVAILABLE_16", 16);
	public static final Symbol MARKER_0 = new Symbol(136, "MARKER_0", 0);
	public static final Symbol MARKER_1 = new Symbol(137, "MARKER_1", 1);
	public static final Symbol MARKER_2 = new Symbol(138, "MARKER_2", 2);
	public static final Symbol MARKER_3 = new Symbol(139, "MARKER_3", 3);
	public static final Symbol MARKER_4 = new Symbol(140, "MARKER_4", 4);
	public static final Symbol MARKER_5 = new Symbol(141, "MARKER_5", 5);
	public static final Symbol MARKER_6 = new Symbol(142, "MARKER_6", 6);
	public static final Symbol MARKER_7 = new Symbol(143, "MARKER_7", 7);
	public static final Symbol MARKER_8 = new Symbol(144, "MARKER_8", 8);
	public static final Symbol MARKER_9 = new Symbol(145, "MARKER_9", 9);
	public static final Symbol MEETING_16 = new Symbol(146, "MEETING_16", 16);
	public static final Symbol MEMORY_16 = new Symbol(147, "MEMORY_16", 16);
	public static final Symbol MENUSEPARATOR_16 = new Symbol(148, "MENUSEPARATOR_16", 16);
	public static final Symbol MULTIPLE_CHOICE = new Symbol(149, "MULTIPLE_CHOICE", 16);
	public static final Symbol NAMESPACE_16 = new Symbol(150, "NAMESPACE_16", 16);
	public static final Symbol NEWWINDOW_16 = new Symbol(151, "NEWWINDOW_16", 16);
	public static final Symbol NEWWINDOW_24 = new Symbol(152, "NEWWINDOW_24", 24);
	public static final Symbol OID_16 = new Symbol(153, "OID_16", 16);
	public static final Symbol OK_16 = new Symbol(154, "OK_16", 16);
	public static final Symbol OLAP_DATAMODEL = new Symbol(155, "OLAP_DATAMODEL", 16);
	public static final Symbol ONE_TO_N_RELATION = new Symbol(156, "ONE_TO_N_RELATION", 16);
	public static final Symbol OPEN_16 = new Symbol(157, "OPEN_16", 16);
	public static final Symbol OPEN_24 = new Symbol(158, "OPEN_24", 24);
	public static final Symbol PACKAGE_VISIBILITY_12 = new Symbol(159, "PACKAGE_VISIBILITY_12", 12);
	public static final Symbol PADLOCK_WHITE_16 = new Symbol(160, "PADLOCK_WHITE_16", 16);
	public static final Symbol PASSWORD = new Symbol(161, "PASSWORD", 16);
	public static final Symbol PASTE_16 = new Symbol(162, "PASTE_16", 16);
	public static final Symbol PERSON_16 = new Symbol(163, "PERSON_16", 16);
	public static final Symbol PIVOT_TABLE_16 = new Symbol(164, "PIVOT_TABLE_16", 16);
	public static final Symbol PREVIEW_16 = new Symbol(165, "PREVIEW_16", 16);
	public static final Symbol PRINT_16 = new Symbol(166, "PRINT_16", 16);
	public static final Symbol PROJECT_VISIBILITY_12 = new Symbol(167, "PROJECT_VISIBILITY_12", 12);
	public static final Symbol PROPERTIES_16 = new Symbol(168, "PROPERTIES_16", 16);
	public static final Symbol PUBLIC_VISIBILITY_12 = new Symbol(169, "PUBLIC_VISIBILITY_12", 12);
	public static final Symbol QUESTION_ANSWER_16 = new Symbol(170, "QUESTION_ANSWER_16", 16);
	public static final Symbol REDO_16 = new Symbol(171, "REDO_16", 16);
	public static final Symbol REFERENCE_16 = new Symbol(172, "REFERENCE_16", 16);
	public static final Symbol REFRESH_16 = new Symbol(173, "REFRESH_16", 16);
	public static final Symbol REMINDER_16 = new Symbol(174, "REMINDER_16", 16);
	public static final Symbol REPORT_16 = new Symbol(175, "REPORT_16", 16);
	public static final Symbol REPOSITORY_VISIBILITY_12 = new Symbol(176, "REPOSITORY_VISIBILITY_12", 12);
	public static final Symbol RING_BLUE_16 = new Symbol(177, "RING_BLUE_16", 16);
	public static final Symbol ROW_16 = new Symbol(178, "ROW_16", 16);
	public static final Symbol ROW_ADD_16 = new Symbol(179, "ROW_ADD_16", 16);
	public static final Symbol ROW_DELETE_16 = new Symbol(180, "ROW_DELETE_16", 16);
	public static final Symbol ROW_FORMAT_16 = new Symbol(181, "ROW_FORMAT_16", 16);
	public static final Symbol SAVE_16 = new Symbol(182, "SAVE_16", 16);
	public static final Symbol SAVE_24 = new Symbol(183, "SAVE_24", 24);
	public static final Symbol SAVE_AS_16 = new Symbol(184, "SAVE_AS_16", 16);
	public static final Symbol SAVE_AS_24 = new Symbol(185, "SAVE_AS_24", 24);
	public static final Symbol SEPARATOR_16 = new Symbol(186, "SEPARATOR_16", 16);
	public static final Symbol SERVERCLIENT_16 = new Symbol(187, "SERVERCLIENT_16", 16);
	public static final Symbol SHORT_16 = new Symbol(188, "SHORT_16", 16);
	public static final Symbol SIGN_ADDITION_16 = new Symbol(189, "SIGN_ADDITION_16", 16);
	public static final Symbol SIGN_EQUAL_16 = new Symbol(190, "SIGN_EQUAL_16", 16);
	public static final Symbol SIGN_PERCENTAGE_16 = new Symbol(191, "SIGN_PERCENTAGE_16", 16);
	public static final Symbol SIGN_ROOT_16 = new Symbol(192, "SIGN_ROOT_16", 16);
	public static final Symbol SIGN_SUBTRACTION_16 = new Symbol(193, "SIGN_SUBTRACTION_16", 16);
	public static final Symbol SIGN_SUM_16 = new Symbol(194, "SIGN_SUM_16", 16);
	public static final Symbol SINGLE_CHOICE = new Symbol(195, "SINGLE_CHOICE", 16);
	public static final Symbol SMALL_ADD_16 = new Symbol(196, "SMALL_ADD_16", 16);
	public static final Symbol SMALL_CLOCK = new Symbol(197, "SMALL_CLOCK", 16);
	public static final Symbol SMALL_DELETE_16 = new Symbol(198, "SMALL_DELETE_16", 16);
	public static final Symbol SMALL_DOWN = new Symbol(199, "SMALL_DOWN", 16);
	public static final Symbol SMALL_EDIT_16 = new Symbol(200, "SMALL_EDIT_16", 16);
	public static final Symbol SMALL_EMPTY = new Symbol(201, "SMALL_EMPTY", 16);
	public static final Symbol SMALL_ERROR_16 = new Symbol(202, "SMALL_ERROR_16", 16);
	public static final Symbol SMALL_FOLDER_16 = new Symbol(203, "SMALL_FOLDER_16", 16);
	public static final Symbol SMALL_GEAR_16 = new Symbol(204, "SMALL_GEAR_16", 16);
	public static final Symbol SMALL_IMPORT = new Symbol(205, "SMALL_IMPORT", 16);
	public static final Symbol SMALL_LOCK_16 = new Symbol(206, "SMALL_LOCK_16", 16);
	public static final Symbol SMALL_NEW_16 = new Symbol(207, "SMALL_NEW_16", 16);
	public static final Symbol SMALL_OK_16 = new Symbol(208, "SMALL_OK_16", 16);
	public static final Symbol SMALL_PAUSE = new Symbol(209, "SMALL_PAUSE", 16);
	public static final Symbol SMALL_PLAY = new Symbol(210, "SMALL_PLAY", 16);
	public static final Symbol SMALL_PLAY_BLUE = new Symbol(211, "SMALL_PLAY_BLUE", 16);
	public static final Symbol SMALL_PLUG = new Symbol(212, "SMALL_PLUG", 16);
	public static final Symbol SMALL_STOP_16 = new Symbol(213, "SMALL_STOP_16", 16);
	public static final Symbol SMALL_VIEW_16 = new Symbol(214, "SMALL_VIEW_16", 16);
	public static final Symbol SMALL_WARNING_16 = new Symbol(215, "SMALL_WARNING_16", 16);
	public static final Symbol SORT_16 = new Symbol(216, "SORT_16", 16);
	public static final Symbol SORT_A_TO_Z_16 = new Symbol(217, "SORT_A_TO_Z_16", 16);
	public static final Symbol SORT_Z_TO_A_16 = new Symbol(218, "SORT_Z_TO_A_16", 16);
	public static final Symbol SPLIT_16 = new Symbol(219, "SPLIT_16", 16);
	public static final Symbol SQUARE_BLUE_16 = new Symbol(220, "SQUARE_BLUE_16", 16);
	public static final Symbol SQUARE_GREEN_16 = new Symbol(221, "SQUARE_GREEN_16", 16);
	public static final Symbol SQUARE_RED_16 = new Symbol(222, "SQUARE_RED_16", 16);
	public static final Symbol STAR_RED_16 = new Symbol(223, "STAR_RED_16", 16);
	public static final Symbol STYLE_16 = new Symbol(224, "STYLE_16", 16);
	public static final Symbol SUSAPARSER_16 = new Symbol(225, "SUSAPARSER_16", 16);
	public static final Symbol SYNCHRONIZE_16 = new Symbol(226, "SYNCHRONIZE_16", 16);
	public static final Symbol TABLES = new Symbol(227, "TABLES", 16);
	public static final Symbol TABLE_16 = new Symbol(228, "TABLE_16", 16);
	public static final Symbol TABLE_RUN_16 = new Symbol(229, "TABLE_RUN_16", 16);
	public static final Symbol TASKPROJECT_16 = new Symbol(230, "TASKPROJECT_16", 16);
	public static final Symbol TASK_CLOSED_16 = new Symbol(231, "TASK_CLOSED_16", 16);
	public static final Symbol TASK_IN_PROGRESS_16 = new Symbol(232, "TASK_IN_PROGRESS_16", 16);
	public static final Symbol TEXTAREA_16 = new Symbol(233, "TEXTAREA_16", 16);
	public static final Symbol TEXT_16 = new Symbol(234, "TEXT_16", 16);
	public static final Symbol TEXT_LIST_16 = new Symbol(235, "TEXT_LIST_16", 16);
	public static final Symbol TEXT_LIST_UNORDERED_16 = new Symbol(236, "TEXT_LIST_UNORDERED_16", 16);
	public static final Symbol TIMER_START_16 = new Symbol(237, "TIMER_START_16", 16);
	public static final Symbol TIMER_STOP_16 = new Symbol(238, "TIMER_STOP_16", 16);
	public static final Symbol TOOLBOX_16 = new Symbol(239, "TOOLBOX_16", 16);
	public static final Symbol TRANSACTIONTYPE_16 = new Symbol(240, "TRANSACTIONTYPE_16", 16);
	public static final Symbol TRIANGLE_BLUE_16 = new Symbol(241, "TRIANGLE_BLUE_16", 16);
	public static final Symbol TRIANGLE_COLLAPSE = new Symbol(242, "TRIANGLE_COLLAPSE", 16);
	public static final Symbol TRIANGLE_GREEN_16 = new Symbol(243, "TRIANGLE_GREEN_16", 16);
	public static final Symbol TRIANGLE_YELLOW_16 = new Symbol(244, "TRIANGLE_YELLOW_16", 16);
	public static final Symbol UNDO_16 = new Symbol(245, "UNDO_16", 16);
	public static final Symbol USER_GROUP = new Symbol(246, "USER_GROUP", 16);
	public static final Symbol USER_MAIN = new Symbol(247, "USER_MAIN", 16);
	public static final Symbol USER_READONLY = new Symbol(248, "USER_READONLY", 16);
	public static final Symbol VALUATIONLEVELGROUP_16 = new Symbol(249, "VALUATIONLEVELGROUP_16", 16);
	public static final Symbol VARCHAR_16 = new Symbol(250, "VARCHAR_16", 16);
	public static final Symbol VIEW_ALL_ACCOUNTS_16 = new Symbol(251, "VIEW_ALL_ACCOUNTS_16", 16);
	public static final Symbol VIEW_DETAIL_16 = new Symbol(252, "VIEW_DETAIL_16", 16);
	public static final Symbol VIEW_EXPLORER_16 = new Symbol(253, "VIEW_EXPLORER_16", 16);
	public static final Symbol WARNING_16 = new Symbol(254, "WARNING_16", 16);
	public static final Symbol WINDOW_16 = new Symbol(255, "WINDOW_16", 16);
	public static final Symbol WORKSPACECONFIG_16 = new Symbol(256, "WORKSPACECONFIG_16", 16);

	public static final DataType<Symbol> TYPE = new AbstractDataType<>(3, "Symbol", "Symbol", ParameterCategory.OTHER,
			Symbol.class, () -> NIL, Symbol::decode);

	private final int id;
	private final String name;
	private final int size;
	private final Kind kind;
	private final List<Symbol> parts;
	private transient Image image;

	private Symbol(int id, String name, int size) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.kind = Kind.BASE;
		this.parts = Collections.emptyList();
		if (name != null) {
			BY_ID.put(id, this);
			BY_NAME.put(name, this);
		}
	}

	private Symbol(Kind kind, List<Symbol> parts) {
		this.kind = kind;
		this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
		Symbol first = parts.get(0);
		this.id = first.id;
		this.name = null;
		this.size = first.size;
	}

	/**
	 * The symbol with the icon id.
	 *
	 * @throws InvalidDataException if there is no symbol with that id
	 */
	public static Symbol valueOf(int iconID) {
		Symbol symbol = iconID == 0 ? NIL : BY_ID.get(iconID);
		if (symbol == null) {
			throw new InvalidDataException("Unbekanntes Symbol: " + iconID);
		}
		return symbol;
	}

	/** The symbol with the icon id, NIL if there is none. */
	public static Symbol tryValueOf(int iconID) {
		Symbol symbol = BY_ID.get(iconID);
		return symbol == null ? NIL : symbol;
	}

	/** The first symbol with the others drawn over it (as overlays); NIL parts are left out. */
	public static Symbol createCascadingSymbol(Symbol... symbols) {
		return combine(Kind.CASCADING, symbols);
	}

	/** The symbols side by side; NIL parts are left out. */
	public static Symbol createMultiSymbol(Symbol... symbols) {
		return combine(Kind.MULTI, symbols);
	}

	/** The greyed (disabled) form of the symbol. */
	public static Symbol createDisabledSymbol(Symbol symbol) {
		if (symbol == null || symbol.isNIL() || symbol.kind == Kind.DISABLED) {
			return symbol;
		}
		return new Symbol(Kind.DISABLED, Collections.singletonList(symbol));
	}

	private static Symbol combine(Kind kind, Symbol[] symbols) {
		List<Symbol> list = new ArrayList<>();
		for (Symbol s : symbols) {
			if (s != null && !s.isNIL()) {
				list.add(s);
			}
		}
		if (list.isEmpty()) {
			return NIL;
		}
		return list.size() == 1 ? list.get(0) : new Symbol(kind, list);
	}

	private static Symbol decode(String s) {
		if (s.startsWith("disabled(") || s.startsWith("cascading(") || s.startsWith("multi(")) {
			int open = s.indexOf('(');
			Kind kind = Kind.valueOf(s.substring(0, open).toUpperCase(java.util.Locale.ROOT));
			List<Symbol> parts = new ArrayList<>();
			int depth = 0;
			int start = open + 1;
			for (int i = open + 1; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '(') {
					depth++;
				} else if (c == ')' && depth > 0) {
					depth--;
				} else if ((c == ',' || c == ')') && depth == 0) {
					parts.add(decode(s.substring(start, i)));
					start = i + 1;
				}
			}
			return new Symbol(kind, parts);
		}
		Symbol symbol = BY_NAME.get(s);
		if (symbol == null) {
			try {
				return valueOf(Integer.parseInt(s));
			} catch (NumberFormatException e) {
				throw new InvalidDataException("Unbekanntes Symbol: '" + s + "'");
			}
		}
		return symbol;
	}

	/** The icon id (of the first part, for combined symbols); 0 for NIL. */
	public int getIconID() {
		return id;
	}

	/** The name of the constant; {@code null} for NIL and combined symbols. */
	public String getName() {
		return name;
	}

	/** The edge length of the (square) base picture in pixels. */
	public int getSize() {
		return size;
	}

	/** The picture of this symbol. */
	public synchronized Image getImage() {
		if (image == null) {
			image = createImage();
		}
		return image;
	}

	private Image createImage() {
		switch (kind) {
		case DISABLED:
			return GrayFilter.createDisabledImage(parts.get(0).getImage());
		case CASCADING: {
			BufferedImage img = blank(size, size);
			Graphics2D g = img.createGraphics();
			g.setComposite(AlphaComposite.SrcOver);
			for (Symbol part : parts) {
				Image p = part.getImage();
				// overlays sit in the lower right corner
				g.drawImage(p, size - p.getWidth(null), size - p.getHeight(null), null);
			}
			g.dispose();
			return img;
		}
		case MULTI: {
			int width = parts.stream().mapToInt(p -> p.getImage().getWidth(null)).sum();
			int height = parts.stream().mapToInt(p -> p.getImage().getHeight(null)).max().orElse(size);
			BufferedImage img = blank(width, height);
			Graphics2D g = img.createGraphics();
			int x = 0;
			for (Symbol part : parts) {
				Image p = part.getImage();
				g.drawImage(p, x, (height - p.getHeight(null)) / 2, null);
				x += p.getWidth(null);
			}
			g.dispose();
			return img;
		}
		default:
			if (name != null) {
				URL url = Symbol.class.getResource("icons/" + name + ".png");
				if (url != null) {
					try {
						return ImageIO.read(url);
					} catch (java.io.IOException e) {
						// unreadable picture: fall back to the placeholder
					}
				}
			}
			return blank(size, size);
		}
	}

	private static BufferedImage blank(int width, int height) {
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	protected Object value() {
		if (kind == Kind.BASE) {
			return name == null ? null : id;
		}
		return Arrays.asList(kind, parts);
	}

	/** The constant's name, or the kind with its parts for combined symbols. */
	@Override
	public String encode() {
		if (isNIL()) {
			return "";
		}
		if (kind == Kind.BASE) {
			return name;
		}
		StringBuilder sb = new StringBuilder(kind.name().toLowerCase(java.util.Locale.ROOT)).append('(');
		for (int i = 0; i < parts.size(); i++) {
			sb.append(i > 0 ? "," : "").append(parts.get(i).encode());
		}
		return sb.append(')').toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Symbol && Objects.equals(value(), ((Symbol) obj).value());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value());
	}

	@Override
	public DataType<Symbol> getDataType() {
		return TYPE;
	}

	private Object readResolve() {
		return kind == Kind.BASE ? (name == null ? NIL : BY_NAME.get(name)) : this;
	}
}
