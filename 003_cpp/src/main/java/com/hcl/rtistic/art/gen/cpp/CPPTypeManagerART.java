/*
 * Maps C++ type spellings to runtime type descriptor names and normalizes raw type expressions so
 * that they can be looked up. A type string is first passed through normalizeTypeExpression, which
 * strips comments and attributes and rejoins tokens with single spaces. getTypeDescriptor then
 * resolves it by checking the primitive table, then the RT class table, then building a name from
 * a plain or scoped identifier. All tables and patterns are static and filled once when the class
 * loads.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.ibm.xtools.modelcompiler.models.cpp.types.CPPTypeMaps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An extension of the {@link CPPTypeMaps} for ART specific types.
 *
 */
@SuppressWarnings("nls")
public class CPPTypeManagerART extends CPPTypeMaps {

    /**
     * Several spellings share one descriptor, e.g. "short int" and "signed short" both give
     * RTType_short; keys use single spaces, the same form normalizeTypeExpression produces.
     */
    public final static Map<String, String> primDesc = new HashMap<>();
    static {
	primDesc.put("void", "RTType_void");
	primDesc.put("void *", "RTType_RTpvoid");
	primDesc.put("bool", "RTType_bool");
	primDesc.put("char", "RTType_char");
	primDesc.put("unsigned char", "RTType_RTuchar");
	primDesc.put("char *", "RTType_RTpchar");
	primDesc.put("wchar_t", "RTType_wchar_t");
	primDesc.put("double", "RTType_double");
	primDesc.put("float", "RTType_float");
	primDesc.put("short", "RTType_short");
	primDesc.put("short int", "RTType_short");
	primDesc.put("signed short", "RTType_short");
	primDesc.put("signed short int", "RTType_short");
	primDesc.put("unsigned short", "RTType_RTushort");
	primDesc.put("unsigned short int", "RTType_RTushort");
	primDesc.put("int", "RTType_int");
	primDesc.put("signed", "RTType_int");
	primDesc.put("signed int", "RTType_int");
	primDesc.put("unsigned", "RTType_unsigned");
	primDesc.put("unsigned int", "RTType_unsigned");
	primDesc.put("long", "RTType_long");
	primDesc.put("long int", "RTType_long");
	primDesc.put("signed long", "RTType_long");
	primDesc.put("signed long int", "RTType_long");
	primDesc.put("unsigned long", "RTType_RTulong");
	primDesc.put("unsigned long int", "RTType_RTulong");
	primDesc.put("long long", "RTType_longlong");
	primDesc.put("long long int", "RTType_longlong");
	primDesc.put("long double", "RTType_longdouble");
	primDesc.put("signed long long", "RTType_longlong");
	primDesc.put("signed long long int", "RTType_longlong");
	primDesc.put("unsigned long long", "RTType_unsignedlonglong");
	primDesc.put("unsigned long long int", "RTType_unsignedlonglong");
    }

    /**
     * Consulted only after primDesc misses, in getTypeDescriptor.
     */
    public final static Map<String, String> RTClasses = new HashMap<>();
    static {
	RTClasses.put("RTActorId", "RTType_RTActorId");
	RTClasses.put("RTBoolean", "RTType_RTBoolean");
	RTClasses.put("RTByteBlock", "RTType_RTByteBlock");
	RTClasses.put("RTCharacter", "RTType_RTCharacter");
	RTClasses.put("RTDataObject", "RTType_RTDataObject");
	RTClasses.put("RTEnumerated", "RTType_RTEnumerated");
	RTClasses.put("RTInteger", "RTType_RTInteger");
	RTClasses.put("RTMessage", "RTType_RTMessage");
	RTClasses.put("RTpchar", "RTType_RTpchar");
	RTClasses.put("RTPointer", "RTType_RTPointer");
	RTClasses.put("RTpvoid", "RTType_RTpvoid");
	RTClasses.put("RTReal", "RTType_RTReal");
	RTClasses.put("RTSequence", "RTType_RTSequence");
	RTClasses.put("RTSequenceOf", "RTType_RTSequenceOf");
	RTClasses.put("RTString", "RTType_RTString");
	RTClasses.put("RTTime", "RTType_RTTime");
	RTClasses.put("RTTimerId", "RTType_RTTimerId");
	RTClasses.put("RTTimespec", "RTType_RTTimespec");
	RTClasses.put("RTuchar", "RTType_RTuchar");
	RTClasses.put("RTulong", "RTType_RTulong");
	RTClasses.put("RTushort", "RTType_RTushort");
    }

    /**
     * One token is a possibly scoped identifier, a '*' or a '&'; any other character, such as
     * angle brackets or commas, is dropped by normalizeTypeExpression.
     */
    public static final Pattern PRIM_TYPE_TOKEN = Pattern.compile("(\\w+(?:::\\w+)*|\\*|&)");
    public static final Pattern COMMENT = Pattern.compile("/\\*.*\\*/");
    public static final Pattern ATTRIBUTE = Pattern.compile("\\[\\[\\s*(.*)\\s*\\]\\]");
    /**
     * Used with matches(), so the whole name must be an identifier with optional "::" parts;
     * spaces, pointers or templates make it fail.
     */
    public static final Pattern TYPE_NAME = Pattern.compile("\\w+(?:::\\w+)*");

    public static String getPrimitiveDescriptor(String name) {
	if (name == null)
	    return null;
	String typeDesc = primDesc.get(name);
	return typeDesc;
    }

    /**
     * Skips both tables, so "int" gives "RTType_int" here too, while "unsigned int" gives null
     * because of its space.
     */
    public static String getCustomDescriptor(String name) {
    	if (name == null)
    		return null;
    	if (TYPE_NAME.matcher(name).matches())
    		return "RTType_"+name.replaceAll("::", "_");
    	return null;
    }
    
    public static String getTypeDescriptor(String name) {
	if (name == null)
	    return null;
	String typeDesc = primDesc.get(name);
	if (typeDesc != null) {
	    return typeDesc;
	}
	else {
	    typeDesc = RTClasses.get(name);
	    if (typeDesc != null) {
		return typeDesc;
	    }
	    else {
		if (TYPE_NAME.matcher(name).matches()) {
		    // For example, "ns::Foo" becomes "RTType_ns_Foo".
		    typeDesc = "RTType_" + name.replaceAll("::", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		    return typeDesc;
		}
	    }
	}
	// Reached for names with spaces or symbols that neither table holds, such as "Foo *".
	return null;
    }

    public static String normalizeTypeExpression(String type, Set<String> attribs) {
	if (type == null)
	    return null;
	// Comments are removed before attributes are searched, so text inside a comment is never
	// collected as an attribute.
	String normalizedType = COMMENT.matcher(type).replaceAll("");
	Matcher m = ATTRIBUTE.matcher(normalizedType);
	if (attribs != null) {
	    while (m.find()) {
		attribs.add(m.group(1));
	    }
	}
	// Attributes are removed in a second pass after they have been collected.
	normalizedType = ATTRIBUTE.matcher(normalizedType).replaceAll("").trim();
	m = PRIM_TYPE_TOKEN.matcher(normalizedType);
	StringJoiner sj = new StringJoiner(" ");
	// For example, "const  char*" yields tokens "const", "char", "*" and becomes "const char *".
	while (m.find()) {
	    sj.add(m.group(1));
	}
	normalizedType = sj.toString();
	return normalizedType;
    }

}
