/*
 * Checks that the shared test host's Eclipse context wires the user and file-transfer services
 * together: repeated lookups return the same instances, and the context, the users service and the
 * FTP queue all hold one FTP manager.
 */
package com.calvetro.userservice.local;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.calvetro.commons.IFileTransferService;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.commons.ftpservice.IFTPQueue;
import com.calvetro.userservice.example.TestHost;
import com.calvetro.userservice.filetransfer.FTPFileTransferService;
import com.calvetro.users.IUsersService;
import com.calvetro.users.UserManager;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.jupiter.api.Test;

class ServicesTest {

	@Test
	void bothServicesComeOutOfTheirContextFunctions() throws Exception {
		IEclipseContext context = TestHost.host().context;
		// The cast requires the context to supply the local implementation, whose ftpManager field
		// is compared with the context's manager below.
		LocalUsersServiceImpl users = (LocalUsersServiceImpl) context.get(IUsersService.class);
		assertSame(FTPFileTransferService.class, context.get(IFileTransferService.class).getClass());
		assertSame(users, context.get(IUsersService.class));
		assertSame(users.getUserManager(), context.get(UserManager.class));
		IFTPManager manager = context.get(IFTPManager.class);
		assertSame(manager, users.ftpManager);
		assertSame(manager, context.get(IFTPQueue.class).getFTPManager());
	}
}
