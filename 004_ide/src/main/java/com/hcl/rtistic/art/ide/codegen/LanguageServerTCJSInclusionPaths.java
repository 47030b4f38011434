/*
 * Collects the C++ inclusion paths of a transformation configuration. It first reads the string
 * literals written in the TCJS file's InclusionPaths assignment, found from the start line the
 * loader records. Only when that yields nothing does it fall back to the paths TCJS evaluates.
 * Literals are taken as written, so variable references in them stay unexpanded, and computed
 * expressions are not evaluated.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LanguageServerTCJSInclusionPaths {
  /**
   * Matches a single- or double-quoted literal that may contain backslash escapes; group 1 holds
   * single-quoted content and group 2 double-quoted content.
   */
  private static final Pattern JS_STRING_LITERAL = Pattern
      .compile("'((?:\\\\.|[^'\\\\])*)'|\"((?:\\\\.|[^\"\\\\])*)\"");

  private LanguageServerTCJSInclusionPaths() {
  }

  static List<String> get(IJSTransformConfiguration tc) {
    List<String> sourcePaths = getSourceAssignmentStringLiterals(tc);
    // An empty result falls back to evaluation. This happens when there is no assignment, the file
    // can't be read, or the assignment has no literals.
    if (!sourcePaths.isEmpty()) {
      return sourcePaths;
    }

    List<String> paths = new ArrayList<>();
    for (Path path : TCJS.getInclusionPaths(tc)) {
      // Null entries are skipped.
      if (path != null) {
        paths.add(path.toString());
      }
    }
    return paths;
  }

  private static List<String> getSourceAssignmentStringLiterals(IJSTransformConfiguration tc) {
    IJSLoader.PropertyAssignmentInfo info = TCJS.getPropertyAssignmentInfo(tc,
        "com.ibm.xtools.umldt.rt.transform.cpp.InclusionPaths");
    Path tcjsPath = TCJS.getTCJSPath(tc);
    if (info == null || tcjsPath == null) {
      return List.of();
    }

    try {
      List<String> lines = Files.readAllLines(tcjsPath);
      int startLine = Math.max(0, (int) info.posStartLine - 1);
      if (startLine >= lines.size()) {
        return List.of();
      }

      String assignment = readAssignment(lines, startLine);
      if (assignment.isBlank()) {
        return List.of();
      }

      List<String> paths = new ArrayList<>();
      Matcher matcher = JS_STRING_LITERAL.matcher(assignment);
      while (matcher.find()) {
        paths.add(unescapeJSString(matcher.group(1) != null ? matcher.group(1) : matcher.group(2)));
      }
      return paths;
    } catch (IOException e) {
      return List.of();
    }
  }

  /**
   * Reads from the start line up to the first ';' that follows an '=' and lies outside strings and
   * brackets. With no such ';', it reads to the end of the file.
   */
  private static String readAssignment(List<String> lines, int startLine) {
    StringBuilder assignment = new StringBuilder();
    int bracketDepth = 0;
    boolean sawEquals = false;
    char stringDelimiter = 0;
    boolean escaped = false;

    for (int i = startLine; i < lines.size(); i++) {
      String line = lines.get(i);
      // Whole lines are appended before they are scanned, so text after the terminating ';' on
      // that line is included and may add literals.
      assignment.append(line).append('\n');

      for (int j = 0; j < line.length(); j++) {
        char c = line.charAt(j);
        // Inside a string, only escapes and the closing quote matter, so brackets, '=' and ';'
        // there are ignored. The string and escape state carry over across lines.
        if (stringDelimiter != 0) {
          if (escaped) {
            escaped = false;
          } else if (c == '\\') {
            escaped = true;
          } else if (c == stringDelimiter) {
            stringDelimiter = 0;
          }
          continue;
        }

        if (c == '\'' || c == '"') {
          stringDelimiter = c;
        } else if (c == '=') {
          sawEquals = true;
        } else if (c == '[' || c == '(' || c == '{') {
          bracketDepth++;
        } else if (c == ']' || c == ')' || c == '}') {
          // Clamped at zero so that stray closing brackets can't make the depth negative.
          bracketDepth = Math.max(0, bracketDepth - 1);
        } else if (c == ';' && sawEquals && bracketDepth == 0) {
          return assignment.toString();
        }
      }
    }

    return assignment.toString();
  }

  private static String unescapeJSString(String value) {
    // Undoes only these three escapes, so "C:\\inc" in the source becomes C:\inc, while sequences
    // such as \n stay as written.
    return value.replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\");
  }
}
