/*
 * Registers itself as an OSGi context function for the IFileTransferService key. On lookup it
 * builds an FTPFileTransferService with injection from the requesting context.
 */
package com.calvetro.userservice.filetransfer;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

@Component(service=IContextFunction.class,
property = "service.context.key=com.calvetro.commons.IFileTransferService" )
public class FileTransferServiceCreationFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		FTPFileTransferService ftpFileTransferServiceImpl=ContextInjectionFactory.make(FTPFileTransferService.class, context);
		System.out.println("Starting FTPFileTransferService CreationFunction ");
		return ftpFileTransferServiceImpl;
	}
	
}
