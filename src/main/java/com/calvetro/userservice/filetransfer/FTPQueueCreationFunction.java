/*
 * Registered as an OSGi context function, this answers the first lookup of IFTPQueue in an Eclipse
 * context by building an FTPQueueImpl with injection from that context.
 */
package com.calvetro.userservice.filetransfer;

import com.calvetro.commons.ftpservice.IFTPQueue;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

@Component(service = IContextFunction.class,
	property = "service.context.key=com.calvetro.commons.ftpservice.IFTPQueue")
public class FTPQueueCreationFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		// The constructor starts the worker thread before injection fills the manager field from
		// this context.
		FTPQueueImpl queueImpl = ContextInjectionFactory.make(FTPQueueImpl.class, context);
		// kept in the context so that every lookup there shares this instance
		context.set(IFTPQueue.class, queueImpl);
		return queueImpl;
	}
}
