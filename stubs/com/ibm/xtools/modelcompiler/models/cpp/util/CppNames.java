/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

import java.util.Set;
import java.util.regex.Pattern;

/** C++ identifier rules. */
public class CppNames {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	static final Set<String> KEYWORDS = Set.of("alignas", "alignof", "and", "and_eq", "asm", "auto", "bitand",
			"bitor", "bool", "break", "case", "catch", "char", "char8_t", "char16_t", "char32_t", "class", "compl",
			"concept", "const", "consteval", "constexpr", "constinit", "const_cast", "continue", "co_await",
			"co_return", "co_yield", "decltype", "default", "delete", "do", "double", "dynamic_cast", "else", "enum",
			"explicit", "export", "extern", "false", "float", "for", "friend", "goto", "if", "inline", "int", "long",
			"mutable", "namespace", "new", "noexcept", "not", "not_eq", "nullptr", "operator", "or", "or_eq",
			"private", "protected", "public", "register", "reinterpret_cast", "requires", "return", "short",
			"signed", "sizeof", "static", "static_assert", "static_cast", "struct", "switch", "template", "this",
			"thread_local", "throw", "true", "try", "typedef", "typeid", "typename", "union", "unsigned", "using",
			"virtual", "void", "volatile", "wchar_t", "while", "xor", "xor_eq");

	/** Whether the name can be used as a C++ identifier (not null, well-formed, not a keyword). */
	public static boolean isValidIdentifier(String name) {
		return name != null && IDENTIFIER.matcher(name).matches() && !KEYWORDS.contains(name);
	}
}
