/*
 * Member elements add a type that is shown next to the member name.
 */
package com.calnolio.common.ide.java.completion.element;

import ln.base_data.text.Name;

public interface MemberCompletionElement extends CompletionElement<MemberCompletionElement> {

    Name getType();
}
