package com.calnolio.common.ide.template;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.resources.SymbolOwner;

import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * A template providing a piece of source code together with its identifier and description.
 *
 */
public interface CodeTemplate extends SymbolOwner {
    /**
     * @return the source code of this template
     */
    @NotNull
    VarChar getSourceCode();

    /**
     * @return the identifier of this template
     */
    @NotNull
    Identifier getIdentifier();

    /**
     * @return the description of this template
     */
    MediaDocument getDescription();

    /**
     * Returns true on the first '$' followed by any character other than '$'. "$$" is an escaped
     * dollar and is skipped two characters at a time. A '$' at the very end does not count: "a$$b"
     * and "a$" give false, "a${x}" gives true.
     */
    default boolean isParameterized() {
        // Determine if dollars sign in use or not
        String sourceCode = getSourceCode().stringValue();
        int pos = 0;
        int dpos;
        while ((dpos = sourceCode.indexOf('$', pos)) > -1) {
            if (dpos < sourceCode.length() - 1) {
                char followingChar = sourceCode.charAt(dpos+1);
                if (followingChar!='$') {
                    return true;
                } else {
                    pos = dpos+2;
                }
            } else {
                break;
            }
        }
        return false;
    }

    /**
     * Valid means every single '$' opens "${" and has a '}' somewhere after it, and "$$" is an
     * escape. A trailing lone '$' is accepted. Example: "${a}$$" is valid, while "$a" and "${a"
     * are not.
     */
    default boolean isWithValidParameters() {
       // Determine if dollar signs are properly escaped
        String sourceCode = getSourceCode().stringValue();
        int pos = 0;
        int dpos;
        while ((dpos = sourceCode.indexOf('$', pos)) > -1) {
            if (dpos < sourceCode.length() - 1) {
                char followingChar = sourceCode.charAt(dpos+1);
                if (followingChar=='{') {
                    // Proper opening of a parameter expression
                    int cpos = sourceCode.indexOf('}', dpos + 2);
                    if (cpos > -1) {
                        // Properly closed
                        pos = cpos + 1;
                    } else {
                        return false;
                    }
                } else if (followingChar=='$') {
                   // Escaped dollar sign. Moving on.
                    pos = dpos + 2;
                } else {
                    // This seems an invalid occurrence of a single '$'
                    return false;
                }
            } else {
                // After this there's nothing more to come
                return true;
            }
        }
        return true;
    }

}
