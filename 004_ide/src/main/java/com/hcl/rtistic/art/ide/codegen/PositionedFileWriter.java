package com.hcl.rtistic.art.ide.codegen;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A simple file writer that keeps track of the character offset of the text
 * written so far.
 */
public class PositionedFileWriter {

  Writer output;
  /**
   * Counts chars (UTF-16 units) written, not bytes. It is -1 after close.
   */
  int offset = -1;

  public PositionedFileWriter(File file) throws IOException {
    output = new BufferedWriter(new FileWriter(file));
    offset = 0;
  }

  public void writeLine(String str) throws IOException {
    // The platform line separator is counted too: two chars per line on Windows, one elsewhere.
    write(str + System.lineSeparator());
  }

  public void write(String str) throws IOException {
    output.write(str);
    offset += str.length();
  }

  public void close() throws IOException {
    output.close();
    offset = -1;
  }

  public int getOffset() {
    return offset;
  }
}
