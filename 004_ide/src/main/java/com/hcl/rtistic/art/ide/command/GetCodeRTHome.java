package com.hcl.rtistic.art.ide.command;

import com.hcl.rtistic.art.AllRTLibraryUtils;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Command handler for getting the installation folder (code_rt_home) that the language server uses,
 * for example to locate the predefined Art library and the default TargetRTS.
 */
public class GetCodeRTHome extends StringResultCommand
{
	public final String CMD_ID = "art.getCodeRTHome";

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
	{
		checkArgumentCount(params, 0, 0);

		String codeRTHome = AllRTLibraryUtils.code_rt_home;
		if (codeRTHome == null || codeRTHome.isEmpty())
		{
			return error("The installation folder (" + AllRTLibraryUtils.CODE_RT_HOME + ") could not be determined");
		}
		return codeRTHome;
	}
}
