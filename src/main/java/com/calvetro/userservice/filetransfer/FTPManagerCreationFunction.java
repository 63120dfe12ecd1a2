/*
 * Registered as an OSGi context function, this answers the first lookup of IFTPManager in an
 * Eclipse context by building an FTPManagerImpl with injection from that context.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.IFTPManager;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

@Component(service = IContextFunction.class,
	property = "service.context.key=com.calvetro.commons.ftpservice.IFTPManager")
public class FTPManagerCreationFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// Injection from this context gives the new manager its active login from ACTIVE_LOGIN.
		FTPManagerImpl managerImpl = ContextInjectionFactory.make(FTPManagerImpl.class, context);
		// kept in the context so that every lookup there shares this instance
		context.set(IFTPManager.class, managerImpl);
		return managerImpl;
	}
}
