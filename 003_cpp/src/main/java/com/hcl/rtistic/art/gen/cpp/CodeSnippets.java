package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.Guard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

@SuppressWarnings("nls")
public class CodeSnippets {
	
	public static final String USER_CODE_INDENT = "    "; //$NON-NLS-1$
	
	public static final String NL = "\r?\n"; //$NON-NLS-1$
	public static final String WS = "\\h"; //$NON-NLS-1$
	public static final String WSS = WS + "*"; //$NON-NLS-1$
	public static final String BLANK_LINE = WSS + NL;
	public static final String BLANK_LINES = "(?:" + BLANK_LINE + ")*"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * No MULTILINE flag, so "^" is the start of input. This skips the first line and any blank
	 * lines, then captures the leading whitespace of the next line as the base indent.
	 */
	public static final String USER_CODE_SPACES = "^.*" + NL + BLANK_LINES + "(" + WSS + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Group 1 holds the newline of a whitespace-only first line, which keeps its "\r\n" or "\n"
	 * style.
	 */
	public static final String FIRST_EMPTY_LINE = "^" + WSS + "(" + NL + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String LAST_EMPTY_LINE = "(" + NL + ")" + WSS + "$"; //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final Pattern userCodeSpaces = Pattern.compile(USER_CODE_SPACES);
	public static final Pattern firstEmptyLine = Pattern.compile(FIRST_EMPTY_LINE);
	public static final Pattern lastEmptyLine = Pattern.compile(LAST_EMPTY_LINE);


	public static String getCode(EObject obj) {
		if (obj instanceof CodeSnippet)
			return ((CodeSnippet)obj).getCode();
		if (obj instanceof Effect)
			return ((Effect)obj).getCode();
		if (obj instanceof Guard)
			return ((Guard)obj).getCode();
		if (obj instanceof EntryAction)
			return ((EntryAction)obj).getCode();
		if (obj instanceof ExitAction)
			return ((ExitAction)obj).getCode();
		return null;
	}
	

	/**
	 * Every non-CodeSnippet object is indented; among CodeSnippets, only the RT_CREATE and
	 * RT_DESTROY snippets are.
	 */
	public static boolean needsIndent(EObject obj) {
		if (obj instanceof CodeSnippet) {
			String ftName = ((CodeSnippet)obj).getName();
			return AllRTCodeSnippets.RT_CREATE.equals(ftName) || AllRTCodeSnippets.RT_DESTROY.equals(ftName);
		}
		return true;
	}


	public static String formatUserCode(EObject obj) {
		String code = getCode(obj);
		return formatUserCode(obj, code);
	}
	
	
	private static String formatUserCode(EObject obj, String code) {
		String codeIndent = needsIndent(obj) ? USER_CODE_INDENT : "";
		if (code == null)
			return codeIndent;
		code = formatUserCode(code, codeIndent, null);
		return code;
	}


	/**
	 * A null fullCode means code is the whole snippet. Otherwise code is only a prefix, and the
	 * base indent comes from fullCode.
	 */
	public static String formatUserCode(String code, String codeIndent, String fullCode) {
		boolean codeIsComplete = fullCode==null;
		code = code.replaceAll(NL, System.lineSeparator());
		Matcher matcher = userCodeSpaces.matcher(codeIsComplete ? code : fullCode);
		if (matcher.find()) {
			// The first line never gets codeIndent here; it is expected to be blank and removed
			// below. Example: "\n  a();\n  b();" with a four-space indent gives "    a();" and "
			// b();" on separate lines.
			code = code.replaceAll("\n" + matcher.group(1), "\n" + codeIndent);
		}
		else if (codeIsComplete) {
			code = codeIndent + code;
		}
		// A complete snippet loses its trailing newline. A prefix keeps one newline plus the
		// indent, so its length ends at the start of the next editable line.
		code = lastEmptyLine.matcher(code).replaceFirst(codeIsComplete ? "" : System.lineSeparator() + codeIndent);
		code = firstEmptyLine.matcher(code).replaceFirst("");

		return code;
	}
	
	
	public static int getUserCodeOffset(EObject objectAtPosition, String generatedLine0) {
		// rebuild the formatted code up to the position for this object
		// to find the offset of corresponding user code
		String fullCode = getCode(objectAtPosition);
		String indent = needsIndent(objectAtPosition) ? USER_CODE_INDENT : "";
		// When the generated text has as many newlines as the full code, it is formatted as the
		// complete snippet.
		long nlCount = fullCode != null ? fullCode.chars().filter(ch -> ch =='\n').count() : 0;
		long nlCountToConsider = generatedLine0 != null ? generatedLine0.chars().filter(ch -> ch == '\n').count() : 0;
		
		fullCode = formatUserCode(generatedLine0, indent, nlCount == nlCountToConsider ? null : fullCode);
		// The length of the formatted prefix is the offset into the editable text.
		return fullCode.length();
	}
	
	
	public static String synchronizeCode(EObject obj, String newFullCode) {
		String fullCode = getCode(obj);
		if (fullCode == null)
			return null;
		
		String codeIndent = needsIndent(obj) ? USER_CODE_INDENT : "";
		return synchronizeCode(fullCode, newFullCode, codeIndent);
	}


	/** This function synchronizes the full code of the user data object with its editable (aka "viewable") user code including indents and NLs.
	 * <ul>
	 * <li> fullCode - the code of the user data object; may be empty;
	 * <li> newFullCode - the full code with all indents and NLs as obtained from the document; may differ;
	 * <li> codeIndent - the indent symbols surrounding all strings in the user data editor.
	 * </ul>
	 * Return the possible difference coming from user's editing or null - whether it's fullCode or newFullCode;
	 */
    public static String synchronizeCode(String fullCode, String newFullCode, String codeIndent) {
		String editableCode = formatUserCode(fullCode, codeIndent, null);
		if (editableCode.equals(newFullCode))
			// no changes in code made in editor
			return null;
		
		String nl = System.lineSeparator();
		
		// The stripped first line must be put back before the indent is mapped. Its newline then
		// comes before the editor's first indent, so that indent gets replaced as well.
		Matcher matcher = firstEmptyLine.matcher(fullCode);
		if (matcher.find()) {
			newFullCode = matcher.group(0) + newFullCode;
			nl = matcher.group(1);
		}
		
		matcher = userCodeSpaces.matcher(fullCode);
		if (matcher.find()) {
			newFullCode = newFullCode.replaceAll("\n" + codeIndent, "\n" + matcher.group(1));
		}
		else if (newFullCode.startsWith(codeIndent)) {
			newFullCode = newFullCode.substring(codeIndent.length());
		}
		
		// If a trailing blank line exists, its newline style wins over the first line's.
		matcher = lastEmptyLine.matcher(fullCode);
		if (matcher.find()) {
			newFullCode += matcher.group(0);
			nl = matcher.group(1);
		}
		
		newFullCode = newFullCode.replaceAll(NL, nl);
	
		return newFullCode;
	}


	/**
	 * Applies the same reverse mapping as synchronizeCode without restoring the trailing line, and
	 * returns only the resulting length.
	 */
	public static int fixCodeIndentation(EObject obj, String newFullCode) {
		String fullCode = getCode(obj);
		if (fullCode == null)
			return 0; // no code - no fixes
		
		String codeIndent = needsIndent(obj) ? USER_CODE_INDENT : "";
		String nl = System.lineSeparator();
		
		Matcher matcher = firstEmptyLine.matcher(fullCode);
		if (matcher.find()) {
			newFullCode = matcher.group(0) + newFullCode;
			nl = matcher.group(1);
		}
		
		matcher = userCodeSpaces.matcher(fullCode);
		if (matcher.find()) {
			newFullCode = newFullCode.replaceAll("\n" + codeIndent, "\n" + matcher.group(1));
		}
		else if (newFullCode.startsWith(codeIndent)) {
			newFullCode = newFullCode.substring(codeIndent.length());
		}
		
		newFullCode = newFullCode.replaceAll(NL, nl);
	
		return newFullCode.length();
	}
}
