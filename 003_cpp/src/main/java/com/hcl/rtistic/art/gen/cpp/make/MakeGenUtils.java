package com.hcl.rtistic.art.gen.cpp.make;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;

public class MakeGenUtils {

	public static final String NL = System.lineSeparator();
	public static final String COMMENT_AUTO_GENERATED = "Automatically-generated file. Do not edit!";

	public static Path makeRelative(Path path, Path base) {
		if ((path == null) || (base == null)) {
			return base;
		}
		if (!path.isAbsolute() || !base.isAbsolute()) {
			return base;
		}
		if (!sameDevice(path, base)) {
			// Paths with different roots cannot be relativized
			// ("java.lang.IllegalArgumentException: 'other' has different root"),
			// so return the original location.
			return base;
		}
		return path.relativize(base);
	}

	public static String mRef(String macro) {
		return "$(" + macro + ")";
	}

	public static boolean sameDevice(Path p1, Path p2) {
		Path root1 = p1.getRoot();
		Path root2 = p2.getRoot();
		if ((root1 != null) && (root2 != null)) {
			return root1.equals(root2);
		}
		return false;
	}

	public static String toUnixSlashes(String winPath) {
		return winPath.replaceAll("\\\\", "/");
	}

	public static void writeCommentNL(Writer writer, String value) throws IOException {
		writer.write("# ");
		writer.write(value);
		writeNewline(writer);
	}

	public static void writeInclude(Writer writer, String value) throws IOException {
		writer.write("include ");
		writer.write(value);
		writeNewline(writer);
	}

	public static void writeMacro(Writer writer, String macro, String value) throws IOException {
		writer.write(macro);

		if ((value == null) || (value.length() == 0)) {
			writer.write(" =");
		} else {
			writer.write(" = ");
			writer.write(value);
		}
		writeNewline(writer);
	}

	public static void writeMacroNewline(Writer writer) throws IOException {
		writer.write("\\");
		writeNewline(writer);
		writeTab(writer);
	}

	public static void writeMacroRef(Writer writer, String macro) throws IOException {
		writer.write("$(");
		writer.write(macro);
		writer.write(")");
	}

	public static void writeMacroStart(Writer writer, String macro) throws IOException {
		writer.write(macro);
		writer.write(" = ");
	}

	public static void writeNewline(Writer writer) throws IOException {
		writer.write(NL);
	}

	public static void writeRule(Writer writer, String target, String dependency) throws IOException {
		writeNewline(writer);

		writer.write(target);
		writer.write(" :");

		if (dependency != null) {
			writeSpace(writer);

			writer.write(dependency);
		}
		writeNewline(writer);
	}

	public static void writeRuleStart(Writer writer, String target) throws IOException {
		writeNewline(writer);

		writer.write(target);
		writer.write(" : ");
	}

	public static void writeStep(Writer writer, String command) throws IOException {
		writeTab(writer);

		writer.write(command);
		writeNewline(writer);
	}

	public static void writeSpace(Writer writer) throws IOException {
		writer.write(" ");
	}

	public static void writeTab(Writer writer) throws IOException {
		writer.write("\t");
	}
}
