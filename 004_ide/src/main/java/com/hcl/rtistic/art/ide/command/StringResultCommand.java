package com.hcl.rtistic.art.ide.command;

import com.hcl.rtistic.art.message.LogFileManager;

import java.util.concurrent.CancellationException;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;

/**
 * Base for commands whose result is a string. A result starting with "Failed:" is an error,
 * "Info:" marks information, and anything else is a normal result.
 */
public abstract class StringResultCommand
{
    /**
     * Check that the number of arguments provided to the command is what is expected.
     * @throws IllegalArgumentException if the number of arguments is not that expected
     *      minNumberOfArgs minimum number of arguments
     *      maxNumberOfArgs maximum number of arguments
     */
    protected void checkArgumentCount(ExecuteCommandParams params, int minNumberOfArgs, int maxNumberOfArgs)throws IllegalArgumentException
    {
        // An exact number of arguments is expected
        if (minNumberOfArgs == maxNumberOfArgs && params.getArguments().size() != minNumberOfArgs)
        {
            // When min equals max, only this exact-count message is produced. For example, min 2
            // and max 2 with 3 arguments gives "Expected 2 arguments."
            throw new IllegalArgumentException("Wrong number of arguments for command " + params.getCommand()
                + ". " + "Expected " + minNumberOfArgs + " arguments.");
        }
        if (params.getArguments().size() < minNumberOfArgs)
        {
            throw new IllegalArgumentException("Too few arguments for command " + params.getCommand()
                + ". " + "Expected at least " + minNumberOfArgs + " arguments.");
        }
        if (params.getArguments().size() > maxNumberOfArgs)
        {
            throw new IllegalArgumentException("Too many arguments for command " + params.getCommand()
                + ". " + "Expected at most " + maxNumberOfArgs + " arguments.");
        }
    }
    
    /**
     * Do the command's business with the provided parameters.
     * In case of failure, it may throw any exception or return an error string.
     * This method is called by the method "executeAndHandleErrors", which ensures that possible exceptions from this
     * method are caught and converted into generic failures for the command.
     */
    protected abstract String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception;
    
    /**
     * Execute the command's business with the provided parameters.
     * This method catches possible exceptions from the method "execute" and converts them into generic failures for
     * the command, so callers only need to handle the returned string.
     */
    public String executeAndHandleErrors(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        try
        {
            return execute(params, access);
        }
        catch (CancellationException e)
        {
            String msg = e.getMessage()!= null ? ": "+e.getMessage() : "";
            return "Failed:Command " + params.getCommand() + " was cancelled"+msg;
        }
        catch (Exception e)
        {
            // Any other exception is logged, then returned as a generic failure. Its message is
            // appended only when it is non-null.
            LogFileManager.getInstance().printError(e);
            String msg = e.getMessage()!= null ? ": "+e.getMessage() : "";
            return "Failed:Internal error in command " + params.getCommand()+msg;
        }
    }

    /**
     * Generate an error string that can be returned as the result of a command. An error string starts with the
     * prefix Failed:
     */
    public String error(String msg)
    {
        return "Failed:" + msg;
    }

    /**
     * @return true if the message returned by a command is an error message.
     * An error message is one prefixed with "Failed:"
     */
    public static boolean isError(String msg) {
        return msg.startsWith("Failed:");
    }
  
    /**
     * Generate an internal error string that can be returned as the result of a command.
     */
    public String internalError(String msg)
    {
        return "Failed:Internal error: " + msg;
    }

    /**
     * @return the first resource of the project in the project's resource set, or null. The resource set also holds
     *      the predefined library and resources of other projects, whose global scope is not the project's.
     */
    public static Resource getProjectResource(ProjectManager projectManager)
    {
        // No project manager or no resource set means there is no project scope to resolve
        // against.
        if (projectManager == null || projectManager.getResourceSet() == null)
        {
            return null;
        }
        for (Resource resource : projectManager.getResourceSet().getResources())
        {
            // Resources outside the project's source folders are skipped, such as the predefined
            // library and other projects. The first match in resource set order is returned.
            if (projectManager.getProjectConfig().findSourceFolderContaining(resource.getURI()) != null)
            {
                return resource;
            }
        }
        return null;
    }

    /**
     * Generate an info string that can be returned as the result of a command.
     */
    public String info(String msg)
    {
        return "Info:" + msg;
    }

}
