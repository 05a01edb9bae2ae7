package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

public class RQLSourceCodeHolder extends RQLMessageHolder {

  private static final int packageOffset = 8;

  private VarChar sourceCode = VarChar.NIL;

  public VarChar getSourceCode() {
    return sourceCode;
  }

  public void setSourceCode( VarChar sourceCode ) {
    this.sourceCode = sourceCode;
    // Messages from earlier source code would be stale, so they are dropped together with the old
    // code.
    super.clearCompilerMessages();
  }

  public void initBy( Map<String, Data> initValues, String sourceCodePropertyKey ) {
    // Does not clear messages, unlike setSourceCode.
    sourceCode = AbstractIDENode.loadProperty( VarChar.TYPE, initValues, sourceCodePropertyKey );
  }

  public void fillPropertyMap( Map<String, Data> map, String sourceCodePropertyKey ) {
    map.put( sourceCodePropertyKey, sourceCode );
  }

  public CompilationUnit createCompilationUnit( String sourceCodeName ) {
    return new CompilationUnit( sourceCodeName, sourceCode.stringValue() );
  }

  @Override
  public void updateCompilerMessages( CompilationResult compilationResult, String mainFileName, String... otherFileNames ) {
    super.updateCompilerMessages( compilationResult, mainFileName, otherFileNames );
    addPackageMismatchErrors( compilationResult, mainFileName );
    // Runs after the inherited formatting, so the added package errors keep their text unprefixed.
    addPackageMismatchErrors( compilationResult, otherFileNames );
  }

  private void addPackageMismatchErrors( CompilationResult compilationResult, String... fileNames ) {
    for ( String fileName : fileNames ) {
      // This case holds only when the whole compilation produced no messages and no class bytes
      // for this file.
      if ( compilationResult.getCompilerMessageList().isEmpty() && compilationResult.getClassBytes( fileName ) == null ) {
        int newLineIdx = sourceCode.stringValue().indexOf( '\n' );
        // Uses the first line of sourceCode for every file checked; source without a newline
        // (index -1) or with a short first line gets no error.
        if ( newLineIdx > packageOffset ) {
          CompilerMessage message = new CompilerMessage(
            CompilerMessage.Type.ERROR,                     // Type
            super.getLocalFileName( fileName ),             // File name
            packageOffset,                                  // Start
            newLineIdx,                                     // End
            1,                                              // Line
            packageOffset,                                  // Column
            (Data) UIText.DE( "Das Package Statement stimmt nicht mit der Package-Struktur \u00fcberein!" ) // Message
          );
          super.addMessage( message );
        }
      }
    }
  }
}
