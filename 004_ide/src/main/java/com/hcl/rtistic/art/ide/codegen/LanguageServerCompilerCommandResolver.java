/*
 * Builds the compiler command for a transformation configuration and splits it into argument
 * lists. getCompilerCommand reads the configuration's compiler setting and falls back to the $(CC)
 * macro when that setting is empty. It puts the CC entry of the target RTS settings in place of
 * $(CC), then expands any remaining macros. The two-argument getCompilerCommandArguments splits a
 * command into arguments and swaps in an already expanded executable path for the first variable
 * reference that forms a whole argument. The text before and after that reference is tokenized
 * separately. All members are static and share no state.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.tc.TargetRTSSettingsUtil;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class LanguageServerCompilerCommandResolver {
  private LanguageServerCompilerCommandResolver() {
  }

  static String getCompilerCommand(IJSTransformConfiguration tc,
      Map<String, String> targetRTSSettings) {
    String compilerCommand = TCJS.getCC(tc);
    // A null or blank setting becomes the macro so that the CC setting from the target RTS still
    // applies.
    if (compilerCommand == null || compilerCommand.isBlank()) {
      compilerCommand = "$(CC)";
    }

    // The CC value is substituted only when it is non-blank, so "$(CC) -m32" with CC "g++" becomes
    // "g++ -m32". Otherwise $(CC) is left for the macro expansion below.
    if (compilerCommand.contains("$(CC)")) {
      String cc = targetRTSSettings.get("CC");
      if (cc != null && !cc.isBlank()) {
        compilerCommand = compilerCommand.replace("$(CC)", cc);
      }
    }

    return TargetRTSSettingsUtil.expandTargetRTSMacroSettings(targetRTSSettings, compilerCommand);
  }

  static List<String> getCompilerCommandArguments(String compilerCommand) {
    if (compilerCommand == null || compilerCommand.isBlank()) {
      return List.of();
    }

    return Arrays.asList(Env.argumentsToArray(compilerCommand.trim()));
  }

  static List<String> getCompilerCommandArguments(String compilerCommand,
      String executableAfterMacroExpansion) {
    if (compilerCommand == null || compilerCommand.isBlank()) {
      return List.of();
    }

    // Without an expanded executable, the whole command is tokenized as is.
    if (executableAfterMacroExpansion == null || executableAfterMacroExpansion.isBlank()) {
      return getCompilerCommandArguments(compilerCommand);
    }

    String commandText = compilerCommand.trim();
    // A reference glued to other text, such as "-I$(X)", is not used here.
    VariableReference variableReference = findStandaloneVariableReference(commandText);
    if (variableReference == null) {
      return getCompilerCommandArguments(commandText);
    }

    List<String> arguments = new ArrayList<>();
    // For "ccache ${CC} -c" with executable "C:\gcc\g++.exe", the prefix "ccache" and the suffix
    // "-c" are tokenized on their own, and the reference becomes "C:/gcc/g++.exe".
    String prefix = commandText.substring(0, variableReference.start).trim();
    if (!prefix.isBlank()) {
      arguments.addAll(getCompilerCommandArguments(prefix));
    }

    // The executable is added as one argument and is not split again, so spaces in its path stay
    // inside that argument.
    arguments.add(AllRTMiscUtils.toForwardSlashes(executableAfterMacroExpansion));

    String suffix = commandText.substring(variableReference.end).trim();
    if (!suffix.isBlank()) {
      arguments.addAll(getCompilerCommandArguments(suffix));
    }

    return arguments;
  }

  /**
   * Checks references from left to right. After a reference that is not a whole argument, the
   * search resumes one character past its start, so each pass makes progress.
   */
  private static VariableReference findStandaloneVariableReference(String commandText) {
    int startSearch = 0;
    while (startSearch < commandText.length()) {
      VariableReference reference = findVariableReference(commandText, startSearch);
      if (reference == null) {
        return null;
      }
      if (isArgumentStart(commandText, reference.start)
          && isArgumentEnd(commandText, reference.end)) {
        return reference;
      }
      startSearch = reference.start + 1;
    }
    return null;
  }

  /**
   * Takes whichever of "$(" or "${" comes first. If that reference has no closing delimiter, the
   * method returns null even when later references exist.
   */
  private static VariableReference findVariableReference(String commandText, int fromIndex) {
    int parenStart = commandText.indexOf("$(", fromIndex);
    int braceStart = commandText.indexOf("${", fromIndex);
    int start;
    char end;
    // When neither opener is found, braceStart is -1 and the method returns null below.
    if (parenStart != -1 && (braceStart == -1 || parenStart < braceStart)) {
      start = parenStart;
      end = ')';
    } else {
      start = braceStart;
      end = '}';
    }

    if (start == -1) {
      return null;
    }

    int endIndex = commandText.indexOf(end, start + 2);
    if (endIndex == -1) {
      return null;
    }
    // end is exclusive, one past the closing delimiter, so it can be passed straight to substring.
    return new VariableReference(start, endIndex + 1);
  }

  /**
   * An argument starts at the beginning of the text or after whitespace; isArgumentEnd mirrors
   * this for the end of the text or a following whitespace character.
   */
  private static boolean isArgumentStart(String commandText, int index) {
    return index == 0 || Character.isWhitespace(commandText.charAt(index - 1));
  }

  private static boolean isArgumentEnd(String commandText, int index) {
    return index == commandText.length() || Character.isWhitespace(commandText.charAt(index));
  }

  private static final class VariableReference {
    final int start;
    final int end;

    private VariableReference(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }
}
