/*
 * Collects compiler messages for a main source file and optional related files, rewrites their
 * text with position information and turns errors into validation errors. updateCompilerMessages
 * only appends, so callers clear the list with clearCompilerMessages before a new compilation
 * result is added; addMessage lets subclasses add messages of their own.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

public class RQLMessageHolder {

  /**
   * CopyOnWriteArrayList lets validate and getCompilerMessages iterate while messages are being
   * added or cleared.
   */
  private final List<CompilerMessage> compilerMessages = new CopyOnWriteArrayList<>();

  public final void clearCompilerMessages() {
    compilerMessages.clear();
  }

  public void updateCompilerMessages( CompilationResult compilationResult, String mainFileName, String... otherFileNames ) {
    List<CompilerMessage> messages = compilationResult.getCompilerMessageList();
    // Messages for the main file get only their position as a prefix, while those for other files
    // also get the file name.
    compilerMessages.addAll( formatFileMessages( mainFileName, messages, false ) );
    for ( String fileName : otherFileNames ) {
      compilerMessages.addAll( formatFileMessages( fileName, messages, true ) );
    }
  }

  public final List<CompilerMessage> getCompilerMessages() {
    return compilerMessages;
  }

  public final void validate( ValidationResult validationResult ) {
    for ( CompilerMessage compilerError : compilerMessages ) {
      if ( compilerError.getType() == CompilerMessage.Type.ERROR ) {
        // Only ERROR messages count; warnings and other types are not reported.
        validationResult.error( UITextBlock.textGlobal( "%1" ).param( "%1", compilerError.getMessage() ).build() );
      }
    }
  }

  /**
   * Maps a dotted class name to its source path, e.g. "com.x.Foo" gives "/com/x/Foo.java".
   */
  protected final String getLocalFileName( String fileName ) {
    return "/" + fileName.replace( '.', '/' ) + ".java";
  }

  protected void addMessage( CompilerMessage message ) {
    compilerMessages.add( message );
  }

  private List<CompilerMessage> formatFileMessages( String fileName, List<CompilerMessage> messages, boolean addFileName ) {
    String localFileName = getLocalFileName( fileName );
    List<CompilerMessage> mainFileMessages = messages.stream().filter( m -> localFileName.equals( m.getFileName() ) ).collect( Collectors.toList() );
    // The text is rewritten on the CompilerMessage objects taken from the compilation result, so
    // formatting the same result twice would add the prefix twice.
    mainFileMessages.forEach( messageTmp -> {
      // Messages with a negative line or column keep their original text.
      if ( messageTmp.getLine() >= 0 && messageTmp.getColumn() >= 0 ) {
        if ( addFileName ) {
          messageTmp.setMessage( UITextBlock.textGlobal( "%1 - (%2,%3) %4" )
            .param( "%1", (Data) Text.safeValueOf( messageTmp.getFileName() ) )
            .param( "%2", messageTmp.getLine() )
            .param( "%3", messageTmp.getColumn() )
            .param( "%4", messageTmp.getMessage() )
            .build() );
        } else {
          messageTmp.setMessage( UITextBlock.textGlobal( "(%1,%2) %3" )
            .param( "%1", messageTmp.getLine() )
            .param( "%2", messageTmp.getColumn() )
            .param( "%3", messageTmp.getMessage() )
            .build() );
        }
      }
    } );

    return mainFileMessages;
  }
}
