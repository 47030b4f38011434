/*
 * Opens the generated ANTLR token file from the classpath through this class's loader. The result
 * is null if the resource is absent, and the caller closes the stream.
 */
package com.hcl.rtistic.art.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class AllRTAntlrTokenFileProvider implements IAntlrTokenFileProvider {

	@Override
	public InputStream getAntlrTokenFile() {
		ClassLoader classLoader = getClass().getClassLoader();
		return classLoader.getResourceAsStream("com/hcl/rtistic/art/parser/antlr/internal/InternalAllRT.tokens");
	}
}
