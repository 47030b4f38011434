/*
 * Reads a workspace JSON file with a folders array of name/path entries and returns a map from
 * folder name to normalized path. Entries are kept only when their path exists on disk. An
 * unreadable or missing file gives an empty map.
 */
package com.hcl.rtistic.art.gen.cpp.driver;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class WSInfo 
{
	public static class Folder
	{
		public String name;
		public String path;
	}

	public static class Folders 
	{
		public Folder[] folders;
	}

	public static Map<String, Path> getFoldersMap(Path wsFile) {
		Map<String, Path> wsFolders = new HashMap<String, Path>();
		if (wsFile == null) {
			return wsFolders;
		}
		String content;
		try {
			content = Files.readString(wsFile);
		} catch (Exception e) {
			return wsFolders;
		}
		Gson gson = new Gson();
		Folders folders = gson.fromJson(content, Folders.class);
		if (folders == null || folders.folders == null) 
		{
			return wsFolders;
		}
		// Relative entries resolve against the workspace file's folder. For example, /w/proj.json
		// with path "../lib" gives /w/lib.
		Path wsFileFolder = wsFile.getParent() != null ? wsFile.getParent() : Paths.get("");
		for (Folder f : folders.folders) {
			if (f == null || f.path == null) 
				continue;
			Path p;
			try {
				p = Paths.get(f.path);
			} catch (Exception e) {
				continue;
			}
			if (!p.isAbsolute()) 
			{
				p = wsFileFolder.resolve(p);
			}
			p = p.normalize();
			if (!Files.exists(p)) 
			{
				continue;
			}
			// With no name, the last path element is used as the key. A later entry with the same
			// key replaces an earlier one.
			if (f.name == null) 
			{
				wsFolders.put(p.getFileName().toString(), p);
			} 
			else 
			{
				wsFolders.put(f.name, p);
			}
		}
		return wsFolders;
	}
	
}
