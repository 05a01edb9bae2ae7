/*
 * Prepares a configured text value for use. It first resolves the text through the pipeline
 * element's replace with the execution context, then passes the result to
 * ConverterUtil.replaceSpecialCharacters. Null text returns null and skips both steps.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.util.csv.ConverterUtil;

public final class TextConverterUtil
{
    public static String replaceCharacters(final PipelineEntryElement element, final String text, final ScriptExecutionContext executionContext)
    {
        try
        {
            if (text == null)
            {
                return null;
            }
        }
        catch (final IllegalStateException ex)
        {
            throw passThrough(ex);
        }

        return ConverterUtil.replaceSpecialCharacters(element.replace(text, executionContext));
    }


    /**
     * Public but always throws, so the class can only be used through its static method.
     */
    public TextConverterUtil()
    {
        throw new IllegalStateException("snh");
    }


    // Returns the given exception unchanged so that it can be rethrown.
    private static IllegalStateException passThrough(final IllegalStateException ex)
    {
        return ex;
    }
}
