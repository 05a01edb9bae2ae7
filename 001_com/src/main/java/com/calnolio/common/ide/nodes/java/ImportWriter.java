package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.sections.java.JavaPartType;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_util.StringUtil;

class ImportWriter {
    static <T> void writeImports(final IDESourceCodeFiller f, final List<T> imports, final Function<T, String> importToString, final Predicate<String> filter) {
        f.startCursor(JavaPartType.CONTENT); // we have to manually change the cursors as the imports are inline with the content and do not have a separator.
        final String lastImport =
                imports.stream()
                .map(importToString)
                .filter(filter)
                .reduce((s1, s2) -> {
                            // Each reduce step emits the earlier import and carries the later one
                            // forward.
                            f.appendLine("import " + s1 + ";");
                            return s2;
                        }
                )
                .orElse(null);
        // The reduce step writes every import except the last, so only the last is written here.
        // When nothing passes the filter, the content cursor stays open.
        if (!StringUtil.isEmpty(lastImport)) {
            f.append("import " + lastImport + ";");
            f.endCursor(JavaPartType.CONTENT);
            f.newLine();
        }
    }
}
