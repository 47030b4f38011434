package com.hcl.rtistic.art.ide.codegen;

/**
 * Location of generated code:
 * <ul>
 * <li>file ..the generated file</li>
 * <li>offset ..the offset within the file</li>
 * <li>description ..an optional description, empty by default</li>
 * </ul>
 */
@SuppressWarnings({"nls", "javadoc"})
public class FileLocation
{
	String file;

	int offset;

	String description;

	public FileLocation(String file, int offset, String description)
	{
		this.file= file;
		this.offset= offset;
		this.description= description;
	}

	public FileLocation(String file, int offset)
	{
		// These overloads default the description to empty, never null.
		this(file, offset, "");
	}

	public FileLocation(String file)
	{
		// Offset 0 is the start of the file.
		this(file, 0, "");
	}
}
