package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.text.VarChar;

/**
 * The base interface to all Java nodes with a body that can be changed in
 * case that the name of a Java method is updated.
 */
public interface JavaBodyContainingNode {

    VarChar getBody();

    /**
     * Returns a body where all JavaMethodNode references are updated from the
     * old name to the new name.
     */
    default VarChar getBodyWithUpdatedJavaMethodName(String oldName, String newName) {
        // The leading newline lets a call at the very start of the body match the non-word
        // character the pattern expects before the name. It is removed again on return.
        String body = "\n" + getBody().stringValue();
        /*
         * in case that a java method node has a name that can be used as property or
         * variable name we have to introduce a more restrictive regular expressions to
         * prevent that fields with the same name are replaced as well.
         * 
         * i.e. a java method node is renamed from b to c. without the restrictive
         * expression all fields whose name is b would be replaced as well.
         * 
         * but if we find a line where the name has the *this-notation* followed by a
         * call it is taken as a java method node.
         * 
         * if we find a line where the name does have a new Object(...) syntax in front
         * of the call this is no java method node.
         */
        Pattern pattern = Pattern
                .compile("((this\\s*\\.\\s*)|[\\W&&[^\\._\\$]])(?<!new\\s{1,100})" + oldName + "\\s*\\(");
        // oldName is inserted without quoting, so it is read as regex syntax; Java method names
        // match literally.
        Matcher matcher = pattern.matcher(body);

        while (matcher.find()) {
            // String.replace swaps every copy of the matched text, not only this match. The old
            // name inside the match is replaced as well, so "this.b(" becomes "this.c(".
            body = body.replace(matcher.group(), matcher.group().replace(oldName, newName));
        }
        /*
         * the reference target(java method) could also be referenced using the double colon operator
         * to reference the method instead of calling it.
         */
        Pattern referencedMethodPattern = Pattern.compile("::\\s*" + oldName + "[\\W&&[^_\\$]]");
        // The character after the name must not be a word character, '_' or '$', so "::b" inside
        // "::bx" is left alone.
        Matcher referencedMethodMatcher = referencedMethodPattern.matcher(body);

        while (referencedMethodMatcher.find()) {
            body = body
                    .replace(referencedMethodMatcher.group(), referencedMethodMatcher.group().replace(oldName, newName));
        }

        // Drops the newline added above.
        return VarChar.valueOf(body.substring(1));
    }

    /**
     * Update the body to rename method references.
     */
    void updateJavaMethodName(IDEContext context, String oldName, String newName);
}
