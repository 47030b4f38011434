/*
 * Walks a TC's project folder breadth-first to collect files whose names pass a caller's predicate
 * and that SourcesChecker accepts as sources. Hidden folders, the TC's target folder and
 * unreadable entries are skipped. getSourceFolders reduces that file list to its distinct parent
 * folders, in the order they were found.
 */
package com.hcl.rtistic.art.tc.utils;

import com.hcl.rtistic.art.tc.SourcesChecker;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

public class FileUtils {
	
	/**
	 * The regex "\\\\" matches a single backslash, so "src\\Top.art" becomes "src/Top.art".
	 */
	public static String toUnixSlashes(String s) {
		return s.replaceAll("\\\\", "/");
	}
	
	/**
	 * The project folder is the folder that holds the TC's .tcjs file.
	 */
	public static Path getProjectPath(IJSTransformConfiguration tcjs) {
		return TCJS.getTCJSPath(tcjs).getParent();
	}

	public static List<Path> getSourceFiles(IJSTransformConfiguration tcjs, Predicate<String> pred) {
		List<Path> sourceFiles = new ArrayList<>();
		Path project = getProjectPath(tcjs);
		Path targetProject = TCJS.getTargetPath(tcjs);
		// A queue gives breadth-first order, so files in shallower folders come before files in
		// deeper ones.
		Queue<File> dirs = new ArrayDeque<>();
		dirs.add(project.toFile());
		while (!dirs.isEmpty()) {
			File dir = dirs.poll();
			for (File file : dir.listFiles()) {
				// Skip unreadable files and folders immediately
				Path filePath = file.toPath();
				// Any exception from the readability test, not only a false result, skips the
				// entry.
				try {
					if (!Files.isReadable(filePath))
						continue;
				}
				catch (Exception e) {
					continue;
				}
				if (file.isDirectory()) {
					// Folders whose names start with "." and the TC's target folder are not
					// descended into.
					if (!file.getName().startsWith(".") && !filePath.equals(targetProject))
						dirs.add(file);
				}
				else {
					if (pred.test(file.getName())) {
						// SourcesChecker gets the project-relative path with forward slashes, so
						// on Windows "src\\Top.art" is tested as "src/Top.art".
						Path relPath = project.relativize(filePath);
						if (SourcesChecker.isSourceFile(tcjs, toUnixSlashes(relPath.toString()))
							)
							sourceFiles.add(filePath);
					}
				}
			}
		}
		return sourceFiles;
	}

	public static Set<Path> getSourceFolders(IJSTransformConfiguration tcjs, Predicate<String> pred) {
		// LinkedHashSet drops repeats when several source files share a folder and keeps
		// first-seen order.
		Set<Path> sourceFolders = new LinkedHashSet<>();
		for (Path sourceFile : getSourceFiles(tcjs, pred))
			sourceFolders.add(sourceFile.getParent());
		return sourceFolders;
	}
}
