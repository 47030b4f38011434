/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.writer (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.writer;

import com.hcl.xtools.modelcompiler.common.io.IncrementalFileWriter;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.FileGenerationExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Writes the header and body files of C++ source files to
 * &lt;outputLocation&gt;/&lt;fully qualified name of the file&gt;.&lt;extension&gt;; a file is only
 * rewritten when its content changed.
 */
public class CPPSourceWriter {

	private final MessageList messages;
	private final Path outputLocation;
	private final IncrementalFileWriter.Mode mode;
	private final ICPPSourceFilesInfo filesInfo;
	private final Set<Path> affectedFiles = new HashSet<>();
	private boolean cleanupProjects;

	/** @param outputLocation the folder containing the project folders; relative to the current folder of env */
	public CPPSourceWriter(MessageList messages, Env env, Path outputLocation, IncrementalFileWriter.Mode mode,
			ICPPSourceFilesInfo filesInfo) {
		this.messages = messages;
		this.outputLocation = env != null && env.getCWD() != null ? env.getCWD().resolve(outputLocation) : outputLocation;
		this.mode = mode;
		this.filesInfo = filesInfo;
	}

	/** Whether generateFiles deletes the header and body files left over from earlier generations. */
	public void setCleanupProjects(boolean cleanupProjects) {
		this.cleanupProjects = cleanupProjects;
	}

	/** A source file that is not generated now but whose files are kept by the cleanup. */
	public void addAffectedFiles(CPPSourceFile sourceFile) {
		affectedFiles.add(path(sourceFile, sourceFile.getHeaderExtension()));
		affectedFiles.add(path(sourceFile, sourceFile.getBodyExtension()));
	}

	public void generateFiles(List<CPPSourceFile> sourceFiles) throws IOException {
		Set<Path> written = new HashSet<>();
		for (CPPSourceFile sourceFile : sourceFiles) {
			boolean header = FileGenerationExtension.generateHeader(sourceFile);
			if (header) {
				CPPCodePrinter printer = new CPPCodePrinter();
				Path path = path(sourceFile, sourceFile.getHeaderExtension());
				write(path, printer.header(sourceFile), printer);
				written.add(path);
			}
			if (FileGenerationExtension.generateImplementation(sourceFile)) {
				CPPCodePrinter printer = new CPPCodePrinter();
				Path path = path(sourceFile, sourceFile.getBodyExtension());
				write(path, printer.body(sourceFile, !header), printer);
				written.add(path);
			}
		}
		if (cleanupProjects) {
			cleanup(sourceFiles, written);
		}
		if (filesInfo != null) {
			filesInfo.finalizeSources();
		}
	}

	private Path path(CPPSourceFile sourceFile, String extension) {
		return outputLocation.resolve(sourceFile.getFullyQualifiedName() + "." + extension).toAbsolutePath().normalize();
	}

	private void write(Path path, String text, CPPCodePrinter printer) throws IOException {
		try (OutputStream stream = new IncrementalFileWriter(path, mode)) {
			stream.write(text.getBytes(StandardCharsets.UTF_8));
		}
		if (filesInfo != null) {
			for (CPPCodePrinter.Location location : printer.locations) {
				filesInfo.addLocation(location.element(), path, location.line(), location.offset());
			}
		}
	}

	/**
	 * Deletes, in the folders of the source files, the files with a header or body extension
	 * that were neither written now nor registered as affected.
	 */
	private void cleanup(List<CPPSourceFile> sourceFiles, Set<Path> written) throws IOException {
		Set<Path> folders = new LinkedHashSet<>();
		Set<String> extensions = new HashSet<>();
		for (CPPSourceFile sourceFile : sourceFiles) {
			folders.add(path(sourceFile, sourceFile.getBodyExtension()).getParent());
			extensions.add("." + sourceFile.getHeaderExtension());
			extensions.add("." + sourceFile.getBodyExtension());
		}
		for (Path folder : folders) {
			if (!Files.isDirectory(folder)) {
				continue;
			}
			List<Path> obsolete = new ArrayList<>();
			try (Stream<Path> files = Files.list(folder)) {
				files.filter(Files::isRegularFile)
						.filter(file -> extensions.stream().anyMatch(file.getFileName().toString()::endsWith))
						.filter(file -> !written.contains(file) && !affectedFiles.contains(file))
						.forEach(obsolete::add);
			}
			for (Path file : obsolete) {
				Files.delete(file);
				if (messages != null) {
					messages.formatInfo("Deleted obsolete generated file %s", file);
				}
			}
		}
	}
}
