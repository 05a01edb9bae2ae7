/*
 * Converts the root dashboard element and is registered by the 9.1 dashboard transformer.
 * Attributes are copied unchanged in both directions. On the upgrade path, after the children have
 * been converted, three new root folders are appended: timer, user-defined data types and
 * formatting. Each gets a fresh UUID and a braced German folder name, and the whole child list is
 * then re-sorted into a fixed root-folder order. Downgrading goes through the inherited conversion
 * without extra steps.
 */
package com.calnolio.common.dom.dashboard.xml.version_9_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class DashboardConverter extends AbstractScriptXMLElementConverter
{
    /**
     * Orders root elements by the position of their simple class name (the part after the last dot
     * of the classname attribute) in the list below; a name not in the list gets index -1 and so
     * sorts before all listed ones. Example: ClassFolderRootElement (5) against TimerRootElement
     * (6) gives -1, so the class folder comes first.
     */
    private static final Comparator<LNElement> ELEMENT_ORDER = new Comparator<LNElement>()
    {
        private final List<String> ROOT_ELEMENT_CLASS_NAMES = Arrays.asList("ScriptRootElementUI",
                                                                            "VariableFolderRootElement",
                                                                            "TaskFolderRootElement",
                                                                            "ConnectionFolderRootElement",
                                                                            "DataModelFolderRootElement",
                                                                            "ClassFolderRootElement",
                                                                            "TimerRootElement",
                                                                            "UserDefinedDatatypeRootNode",
                                                                            "FormattingRootNode",
                                                                            "DOMDescriptionRootNode");

        @Override
        public int compare(final LNElement left, final LNElement right)
        {
            final String leftClassName = XMLUtil.getString(left, "classname");
            final String rightClassName = XMLUtil.getString(right, "classname");
            // lastIndexOf returns -1 for a name without a dot, so adding 1 keeps the whole string.
            final String leftSimpleName = leftClassName.substring(leftClassName.lastIndexOf('.') + 1);
            final String rightSimpleName = rightClassName.substring(rightClassName.lastIndexOf('.') + 1);
            // The subtraction cannot overflow because both indices lie between -1 and 9.
            return ROOT_ELEMENT_CLASS_NAMES.indexOf(leftSimpleName) - ROOT_ELEMENT_CLASS_NAMES.indexOf(rightSimpleName);
        }
    };

    /**
     * Create a new instance
     */
    public DashboardConverter()
    {
        super("com.calnolio.dom.dashboard.elements.Dashboard");
    }

    @Override
    public LNElement convertElementToPreviousVersion(final XMLElementConverterContext ctx, //
                                                     final LNElement nextVersionElement, //
                                                     final @Nullable ScriptXMLTransformerContext context, //
                                                     final LNElement convertedElement)
    {
        // Delegates unchanged to the inherited conversion, adding no step of its own.
        return super.convertElementToPreviousVersion(ctx, nextVersionElement, context, convertedElement);
    }

    @Override
    public List<LNElement> validateConvertedChildrenForNextVersion(final List<LNElement> convertedChildren, //
                                                                   final ScriptXMLTransformerContext context)
    {
        final List<LNElement> validatedChildren = new ArrayList<>(convertedChildren);
        // The three roots are added on every call, without checking whether the converted children
        // already contain them; the sort then moves them into their slots between
        // ClassFolderRootElement and DOMDescriptionRootNode.
        validatedChildren.add(createTimerRootElement());
        validatedChildren.add(createUserDefinedDatatypeRootElement());
        validatedChildren.add(createFormattingRootElement());
        // Collections.sort is stable, so children with equal or unlisted names keep their relative
        // order.
        Collections.sort(validatedChildren, ELEMENT_ORDER);
        return validatedChildren;
    }

    /**
     * Copies all attributes of the original element.
     */
    @Override
    protected void convertAttributesToNextVersion(final LNElement originalElement, //
                                                  final LNElement convertedElement, //
                                                  final ScriptXMLTransformerContext context)
    {
        copyAttributes(originalElement, convertedElement);
    }

    /**
     * Copies all attributes of the original element.
     */
    @Override
    protected void convertAttributesToPreviousVersion(final XMLElementConverterContext ctx, //
                                                      final LNElement originalElement, //
                                                      final LNElement convertedElement, //
                                                      final ScriptXMLTransformerContext context)
    {
        copyAttributes(originalElement, convertedElement);
    }

    private LNElement createUserDefinedDatatypeRootElement()
    {
        // The German localized text is fetched and cast to Name, so the folder name is that text
        // wrapped in curly braces.
        return createRootElement("com.calnolio.dom.base.node.datatype.UserDefinedDatatypeRootNode",
                                 '{'
                                         + ((Name) UIName.DE("Benutzerdefinierte Datentypen").getLocalizedTexts().get(LanguageTag.de_DE))
                                                 .stringValue() + '}');
    }

    private LNElement createTimerRootElement()
    {
        return createRootElement("com.calnolio.common.dom.script.elements.timer.TimerRootElement",
                                 '{' + ((Name) UIName.DE("Timer").getLocalizedTexts().get(LanguageTag.de_DE)).stringValue() + '}');
    }

    private LNElement createFormattingRootElement()
    {
        return createRootElement("com.calnolio.dom.script.elements.properties.FormattingRootNode",
                                 '{' + ((Name) UIName.DE("Formatierung").getLocalizedTexts().get(LanguageTag.de_DE)).stringValue() + '}');
    }

    private LNElement createRootElement(final String classname, final String rootFolderName)
    {
        // Builds a bare root element from four parts: a name from getNewElementName, the given
        // classname, a new UUID as elementID and the folder name converted by XMLUtil; it also
        // gets one empty Attributes child.
        final LNElement rootElement = new LNElement(getNewElementName());
        rootElement.setAttribute("classname", classname);
        // Each call creates a new UUID, so repeated upgrades give the added roots different IDs.
        rootElement.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
        rootElement.setAttribute("rootFolderName", XMLUtil.toString(rootFolderName));
        rootElement.addChild(new LNElement("Attributes"));
        return rootElement;
    }
}
