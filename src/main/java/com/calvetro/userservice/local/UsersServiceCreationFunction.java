package com.calvetro.userservice.local;

import com.calvetro.users.IUsersService;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.osgi.service.component.annotations.Component;

//Function that tells the Eclipse context how to make a new IUsersService
@Component(
	service = IContextFunction.class,
	property = "service.context.key=com.calvetro.users.IUsersService")
public class UsersServiceCreationFunction extends ContextFunction {

    // Eclipse Context is passed to LocalUsersServiceImpl.init(IEclipseContext)
    @Override
    public Object compute(IEclipseContext context, String contextKey) {
    	// Built through injection so that its fields and init receive this context.
    	LocalUsersServiceImpl usersServiceImpl = ContextInjectionFactory.make(LocalUsersServiceImpl.class, context);
		// Storing the instance in the context lets later lookups in this context reuse it instead
		// of creating another.
		context.set(IUsersService.class,usersServiceImpl);
    	return usersServiceImpl;
    }
}
