/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import com.hcl.xtools.transform.tcjs.impl.EvalError;

import java.nio.file.Path;
import java.util.List;

/** Build variants: a script defining settings whose scripts pre- and post-process the next TC evaluation. */
public interface IBuildVariants {

	void initialize(Path script, IJSTransformConfiguration tc);

	boolean isOk();

	/** Selects settings from a build configuration string: {@code "Debug;Target Platform = Linux"}. */
	void parseBuildConfig(String buildConfig);

	/** Returns the messages produced so far and forgets them. */
	List<EvalError> grabMessages();
}
