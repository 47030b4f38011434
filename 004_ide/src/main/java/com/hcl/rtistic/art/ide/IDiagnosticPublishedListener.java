package com.hcl.rtistic.art.ide;

/**
 * An interface that notifies a class when diagnostics have been published to the client.
 */
public interface IDiagnosticPublishedListener {

	/**
	 * Called once new diagnostic messages have been reported to the client.
	 */
	public void diagnosticsPublished();
}
