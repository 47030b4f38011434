/* Stand-in for com.hcl.xtools.modelcompiler.common.io (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * An output stream to a file that collects all bytes and, on {@link #close()}, writes the file
 * only if its content changed (so unchanged files keep their timestamps).
 */
public class IncrementalFileWriter extends OutputStream {

	public enum Mode {
		/** Write the file only when its content differs. */
		Incremental
	}

	private final Path path;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private boolean closed;

	public IncrementalFileWriter(Path path, Mode mode) {
		this.path = path;
	}

	@Override
	public void write(int b) throws IOException {
		buffer.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		if(closed) {
			return;
		}
		closed = true;
		byte[] content = buffer.toByteArray();
		if(Files.isRegularFile(path) && Arrays.equals(Files.readAllBytes(path), content)) {
			return;
		}
		if(path.getParent() != null) {
			Files.createDirectories(path.getParent());
		}
		Files.write(path, content);
	}
}
