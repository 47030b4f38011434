package com.hcl.rtistic.art;

import org.eclipse.xtext.common.services.DefaultTerminalConverters;
import org.eclipse.xtext.conversion.IValueConverter;
import org.eclipse.xtext.conversion.ValueConverter;
import org.eclipse.xtext.conversion.impl.AbstractNullSafeConverter;
import org.eclipse.xtext.nodemodel.INode;

/**
 * Value converters of the Art terminals and data type rules.
 */
public class AllRTValueConverter extends DefaultTerminalConverters {

	/**
	 * Code between back-quotes: the value is the code without the quotes, with escaped back-quotes restored.
	 */
	@ValueConverter(rule = "CODE")
	public IValueConverter<String> CODE() {
		return new AbstractNullSafeConverter<String>() {
			@Override
			protected String internalToValue(String string, INode node) {
				return string.substring(1, string.length() - 1).replace("\\`", "`");
			}

			@Override
			protected String internalToString(String value) {
				return "`" + value.replace("`", "\\`") + "`";
			}
		};
	}

	/**
	 * Names such as <code>rt::decl</code> are held in their internal form <code>rt!decl</code>
	 * (see {@link AllRTCodeSnippets.CodeSnippetName}).
	 */
	@ValueConverter(rule = "PROPERTY_NAME")
	public IValueConverter<String> PROPERTY_NAME() {
		return new AbstractNullSafeConverter<String>() {
			@Override
			protected String internalToValue(String string, INode node) {
				return string.replace("::", "!");
			}

			@Override
			protected String internalToString(String value) {
				return value.replace("!", "::");
			}
		};
	}
}
