/*
 * Expands the variables in an include path into two forms. One keeps ${...} references for a C/C++
 * properties file; the other holds the substituted values for compile commands. resolve walks each
 * $(...) or ${...} match and hands the name to resolveVariable. It copies the literal text between
 * matches into both builders and collects the environment variables that the references need,
 * where the first value found for a name wins. Values come from the target RTS location, the
 * code_rt_home setting, a map of workspace folders, or the process environment and system
 * properties. The result also records whether the expanded path is absolute.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTMiscUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LanguageServerIncludePathResolver {
  /**
   * Group 1 holds a name written as $(...), group 2 a name written as ${...}. Each needs at least
   * one character between the delimiters.
   */
  private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\(([^)]+)\\)|\\$\\{([^}]+)\\}");

  private LanguageServerIncludePathResolver() {
  }

  static ResolvedIncludePath resolve(Path includePath, Path project, String targetRTSLocation,
      Map<String, Path> workspaceFolders) {
    // A null path is treated as empty, which yields empty strings and no environment variables.
    return resolve(includePath == null ? "" : includePath.toString(), project, targetRTSLocation, workspaceFolders);
  }

  static ResolvedIncludePath resolve(String includePath, Path project, String targetRTSLocation,
      Map<String, Path> workspaceFolders) {
    Map<String, String> envVariables = new LinkedHashMap<>();
    Matcher matcher = VARIABLE_PATTERN.matcher(includePath);
    StringBuilder cppPropertiesPath = new StringBuilder();
    StringBuilder compileCommandsPath = new StringBuilder();
    // appendPosition marks where the previous match ended, so the literal text between matches is
    // copied unchanged.
    int appendPosition = 0;

    while (matcher.find()) {
      cppPropertiesPath.append(includePath, appendPosition, matcher.start());
      compileCommandsPath.append(includePath, appendPosition, matcher.start());

      String variableName = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      VariableResolution resolution = resolveVariable(variableName, project, workspaceFolders,
          targetRTSLocation);
      cppPropertiesPath.append(resolution.cppPropertiesReference);
      compileCommandsPath.append(resolution.compileCommandsValue);
      if (resolution.envName != null && resolution.envValue != null) {
        // putIfAbsent keeps the first value recorded for a name when the path refers to it more
        // than once.
        envVariables.putIfAbsent(resolution.envName, resolution.envValue);
      }

      appendPosition = matcher.end();
    }

    cppPropertiesPath.append(includePath, appendPosition, includePath.length());
    compileCommandsPath.append(includePath, appendPosition, includePath.length());
    // Slashes are converted after the path is assembled, so backslashes in the literal text are
    // converted too.
    String cppPropertiesPathStr = AllRTMiscUtils.toForwardSlashes(cppPropertiesPath.toString());
    String compileCommandsPathStr = AllRTMiscUtils.toForwardSlashes(compileCommandsPath.toString());
    
    // Absoluteness is judged on the expanded form. A reference left unresolved, such as
    // "${workspaceFolder}/inc", is therefore not absolute.
    return new ResolvedIncludePath(cppPropertiesPathStr, compileCommandsPathStr, isAbsolutePath(compileCommandsPathStr),
        envVariables);
  }

  static void mergeEnvVariables(Map<String, String> target, Map<String, String> additions) {
    // Entries already in target take precedence; additions only fill keys that are missing.
    additions.forEach(target::putIfAbsent);
  }

  private static VariableResolution resolveVariable(String variableName, Path project,
      Map<String, Path> workspaceFolders, String targetRTSLocation) {
    String trimmed = variableName == null ? "" : variableName.trim();
    // A name of only whitespace, such as "$( )", is removed from both outputs.
    if (trimmed.isEmpty()) {
      return new VariableResolution(null, null, "", "");
    }

    // Both spellings map to ${targetrts_home}. If the location is null or blank, the environment
    // value and the expanded text are both the literal reference.
    if ("RTS_HOME".equals(trimmed) || "targetrts_home".equals(trimmed)) {
      String value = normalizePath(targetRTSLocation, "${targetrts_home}");
      return new VariableResolution("targetrts_home", value, "${targetrts_home}", value);
    }

    if ("code_rt_home".equals(trimmed)) {
      String reference = "${code_rt_home}";
      String value = normalizePath(AllRTLibraryUtils.code_rt_home, reference);
      return new VariableResolution("code_rt_home", value, reference, value);
    }

    // A bare workspaceFolder refers to the folder named after the project directory, and
    // "workspaceFolder:name" names the folder directly. If the folder is unknown, the reference
    // stays in the compile commands text, and no environment variable is recorded.
    if ("workspaceFolder".equals(trimmed) || trimmed.startsWith("workspaceFolder:")) {
      String folderName = trimmed.equals("workspaceFolder") ? project.getFileName().toString()
          : trimmed.substring("workspaceFolder:".length());
      String reference = "${" + trimmed + "}";
      Path folder = workspaceFolders == null ? null : workspaceFolders.get(folderName);
      String value = folder == null ? reference : AllRTMiscUtils.toForwardSlashes(folder.toString());
      return new VariableResolution(null, null, reference, value);
    }

    // env: references are never added to the environment map; the expanded text gets the value, or
    // the reference if no value is found.
    if (trimmed.startsWith("env:")) {
      String envName = trimmed.substring("env:".length());
      String reference = "${env:" + envName + "}";
      return new VariableResolution(null, null, reference, resolveProcessVariable(envName, reference));
    }

    // Any other name is rewritten in ${NAME} form. With BOOST set to "C:\b", "$(BOOST)" gives
    // "${BOOST}", "C:/b", and the entry BOOST=C:/b. With no value, nothing is recorded and the
    // reference is kept.
    String reference = "${" + trimmed + "}";
    String value = getProcessVariable(trimmed);
    return new VariableResolution(value == null ? null : trimmed, normalizePath(value, null), reference,
        normalizePath(value, reference));
  }

  private static String resolveProcessVariable(String variableName, String referenceFallback) {
    return normalizePath(getProcessVariable(variableName), referenceFallback);
  }

  /**
   * Tries the exact environment name, then a case-insensitive match, then a system property,
   * moving on whenever the value is blank. A blank system property may still be returned, and
   * normalizePath treats it as missing.
   */
  private static String getProcessVariable(String variableName) {
    String value = System.getenv(variableName);
    if (value == null || value.isBlank()) {
      value = getProcessEnvironmentVariableIgnoreCase(variableName);
    }
    if (value == null || value.isBlank()) {
      value = System.getProperty(variableName);
    }
    return value;
  }

  private static String getProcessEnvironmentVariableIgnoreCase(String variableName) {
    if (variableName == null || variableName.isBlank()) {
      return null;
    }

    // If several keys differ only in case, the first one in the map's iteration order wins.
    for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
      if (variableName.equalsIgnoreCase(entry.getKey())) {
        return entry.getValue();
      }
    }
    return null;
  }

  /**
   * A null or blank value gives the fallback, which may itself be null.
   */
  private static String normalizePath(String value, String fallback) {
    return value == null || value.isBlank() ? fallback : AllRTMiscUtils.toForwardSlashes(value);
  }

  private static boolean isAbsolutePath(String path) {
    if (path == null || path.isBlank()) {
      return false;
    }

    // Uses the rules of the running platform, so "/usr/inc" is absolute on Unix but not on
    // Windows.
    return new File(path).isAbsolute();
  }

  static final class ResolvedIncludePath {
    final String compileCommandsPath;
    final boolean absoluteAfterExpansion;
    final String cppPropertiesPath;
    final Map<String, String> envVariables;

    private ResolvedIncludePath(String cppPropertiesPath, String compileCommandsPath, boolean absoluteAfterExpansion,
        Map<String, String> envVariables) {
      this.cppPropertiesPath = cppPropertiesPath;
      this.compileCommandsPath = compileCommandsPath;
      this.absoluteAfterExpansion = absoluteAfterExpansion;
      this.envVariables = envVariables;
    }
  }

  /**
   * envName and envValue are null when the reference should not add an environment variable.
   */
  private static final class VariableResolution {
    final String envName;
    final String envValue;
    final String cppPropertiesReference;
    final String compileCommandsValue;

    private VariableResolution(String envName, String envValue, String cppPropertiesReference, String compileCommandsValue) {
      this.envName = envName;
      this.envValue = envValue;
      this.cppPropertiesReference = cppPropertiesReference;
      this.compileCommandsValue = compileCommandsValue;
    }
  }
}
