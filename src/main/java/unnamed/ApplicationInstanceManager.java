package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for managing multiple instances of this
 * application.
 */
public class ApplicationInstanceManager {
	/**
	 * Takes two %s arguments, the home directory and then the lock file name, joined with a slash
	 * in the shown path.
	 */
	private static final String ALREADY_RUNNING_MESSAGE = "An instance appears to be already running, Please use that.\nIf you believe no instance is up and running,\nPlease delete the lock file located at =%s/%s \n and relaunch the application. Terminating.";
	private static final String BINDING_PORT_KEY = "binding.port";
	private static final String PORT_PROPERTIES_FILE = "portUser.properties";
	private static final LoggerManager.LoggerWrapper logger;

	static {
		LoggerManager.LoggerWrapper temp = null;
		try {
			temp = LoggerManager.getInstance().getLogger(ApplicationInstanceManager.class.getName());
			// The home directory is set inside the same try as the logger lookup. If that lookup
			// throws UiException, both stay null and hasLockFile reports no lock file. The later
			// declaration of userHomeDir has no initializer, so it does not reset this value.
			userHomeDir = System.getProperty("user.home");
		} catch (UiException exp) {}

		logger = temp;
	}
	/**
	 * Represents instance listener for this manager.
	 */
	private static InstanceListener instanceListener;
	/**
	 * Name of the lock file.
	 */
	private static final String LOCK_FILE_NAME = "movie_magic_budgeting.lock";
	/**
	 * Token that will be passed from second instance to first instance to let
	 * the first instance know that a new instance has just been executed.
	 */
	public static final String NEW_INSTANCE_TOKEN = "$$MMB_NewInstance$$";

	/**
	 * Home directory as determined from System property.
	 */
	private static String userHomeDir;

	/**
	 * Blocks the caller until the dialog is dismissed. It uses invokeAndWait, so it must not be
	 * called on the event dispatch thread, where that call throws an Error.
	 */
	public static void showWarningDialog(final Component parentComp, final String strMessage) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						JOptionPane.showMessageDialog(parentComp, strMessage, "Warning!", JOptionPane.WARNING_MESSAGE);
					} catch (UiException exp) {}
				}
			}); // Runnable
		} catch (InvocationTargetException | InterruptedException exp) {
			// The main thread was interrupted while waiting, or an exception was thrown while running the Runnable.
			logger.logError("Exception occurred : ", exp);
		}
	} // showWarningDialog

	/**
	 * Registers this instance of the JVM as the primary instance.
	 *
	 * @return true if this instance was registered, false if there is another
	 * instance already that is registered.
	 */
	public static boolean claimPrimaryInstance(String[] strSplitCmdLine) {
		FileLock fl = null;
		Properties property = new Properties();
		// Find if lock file is present, if already a lock file is present,
		// send message to already running instance and abort this one.
		boolean boolLockFilePresent = hasLockFile(userHomeDir);
		// A lock file alone does not decide it; the process count does. With fewer than two
		// matching processes, the lock and port files are deleted and this launch goes on as
		// primary.
		if(boolLockFilePresent) {
			boolLockFilePresent =  isAnotherInstanceRunning();
		}
		File portFile = new File(userHomeDir, PORT_PROPERTIES_FILE);
		// This launch is secondary: it hands its file argument to the running instance over the
		// stored port and stops. If the port file cannot be read, the warning is shown once and
		// nothing is sent.
		if (boolLockFilePresent) {
			try (FileInputStream inStream = new FileInputStream(portFile)) {
				property.load(inStream);
			} catch (IOException portLoadExp) {
				logger.logError("Exception occured while loading port properties file: ", portLoadExp);
				showAlreadyRunningDialog();
				reportAlreadyRunning(null);
				return false;
			}
			sendToRunningInstance(strSplitCmdLine, property);
			// With a file argument the running instance opens the file, so the warning is shown
			// only when there is nothing to hand over.
			if (!hasFileArgument(strSplitCmdLine))
				showAlreadyRunningDialog();
			// A null exception means only an info log entry from here, with no second dialog.
			reportAlreadyRunning(null);
			return false;
		} // if

		// Well no running instance, choose a port to bind this one to...
		File f = new File(userHomeDir, LOCK_FILE_NAME);
		try {
			FileChannel channel = new RandomAccessFile(f, "rw").getChannel();
			logger.info("Attempting to obtain lock to run application.");
			// tryLock does not wait; null means another process holds the lock.
			fl = channel.tryLock();
			if (fl == null) {
				showAlreadyRunningDialog();
				reportAlreadyRunning(null);
				return false;
			}

			// Registered once the lock is held, so the file is removed when this JVM exits.
			f.deleteOnExit();
			logger.info("Obtained lock. Launching Application.");
			try {
				logger.info("Finding free port to bind and launch application.");
				// Port 0 lets the system choose a free port. Binding to the loopback address
				// matches the address sendFilesToPort connects to. Backlog is 10 pending
				// connections.
				ServerSocket tempSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
				int bindingPort = tempSocket.getLocalPort();
				property.setProperty(BINDING_PORT_KEY, String.valueOf(bindingPort));
				logger.info(String.format("Obtained free port : %d", bindingPort));
				// Shared by the acceptor and the shutdown hook. The hook clears it before closing
				// the socket, so the accept loop ends.
				AtomicBoolean running = new AtomicBoolean(true);
				ConnectionAcceptor connectionAcceptor = new ConnectionAcceptor(running, tempSocket);
				connectionAcceptor.start();
				ShutdownCleanupHook shutdownCleanupHook = new ShutdownCleanupHook(fl, f, channel, portFile, tempSocket, running, connectionAcceptor);
				// Register a shutdown hook so that proper clean-up is performed
				// ensuring that there are no dangling sentinel files on the system.
				Runtime.getRuntime().addShutdownHook(shutdownCleanupHook);
			} catch (IOException ex) {
				logger.logError("Unable to obtain free port. Allowing the product to launch.", ex);
			}
			// Written even when no port was bound. Without binding.port, a later launch sends
			// nothing.
			try(FileOutputStream outputStream = new FileOutputStream(portFile)) {
				property.store(outputStream, "Current port in use for MMB");
			} catch (Exception exe) {
				logger.logError("Could not save port information", exe);
			}
		} catch (IOException exp) {
			// Failing to open or lock the file counts as another instance running, and a warning
			// dialog is shown.
			reportAlreadyRunning(exp);
			return false;
		} // try/catch
		// The port file is removed on exit even when no shutdown hook was registered.
		portFile.deleteOnExit();
		return true;
	} // claimPrimaryInstance

	// Counts running application processes; removes stale lock and port files when fewer than two are found.
	private static boolean isAnotherInstanceRunning() {
		try {
			String line;
			String osName = System.getProperty("os.name");
			osName = osName.toLowerCase();
			String pid = "";
			int runningJavaInstances = 0;
			int instance = 0;
			BufferedReader input = null;
			Process p = null;
			// Only Windows and macOS are checked. On any other system the count stays 0, so the
			// files are always deleted and the launch continues.
			if(osName.startsWith("windows")) {
				String dir =  System.getenv("windir");
				pid = dir + "\\system32\\tasklist.exe";
				p = Runtime.getRuntime().exec(pid);
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				while ((line = input.readLine()) != null) {
					// Matches tasklist lines by image name at the start of the line.
					if(line.startsWith("MM Budgeting.exe")) {
						runningJavaInstances = runningJavaInstances + 1;
					}
					logger.info(line);
				}
			} else if(osName.startsWith("mac os")) {
				pid = "ps -eaf ";
				final String MAC_OS_INSTANCE_NAME = "Applications/Movie Magic/MM Budgeting/MM Budgeting.app/Contents/MacOS/MM Budgeting";
				p = Runtime.getRuntime().exec(pid);
				input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				while ((line = input.readLine()) != null) {
					// Matches ps lines by the install path anywhere in the line.
					if(line.contains(MAC_OS_INSTANCE_NAME))
						runningJavaInstances = runningJavaInstances + 1;
					logger.info(line);
				}
			}
			logger.info("Number of instances running : " + runningJavaInstances);
			// The launch running this check is one of the counted processes, so two or more means
			// another copy is up.
			boolean moreInstances = runningJavaInstances >= 2;
			if(moreInstances == false) {
				if (input != null) {
					input.close();
					p.destroy();
				}
				File f = new File(userHomeDir, LOCK_FILE_NAME);
				File portFile = new File(userHomeDir, PORT_PROPERTIES_FILE);
				f.delete();
				portFile.delete();
				return false;
			} else{
				input.close();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		// Also reached after any exception, such as a listing command that cannot run, which
		// therefore counts as another instance running.
		return true;
	}

	/**
	 * Handles one message per connection. It restores and shows the main window, then opens the
	 * named file. An empty message, sent when the later launch has no file argument, only brings
	 * the window forward.
	 */
	private static void processClientRequest(Socket clientSocket) {
		try (InputStream input = clientSocket.getInputStream(); InputStreamReader iReader = new InputStreamReader(input); BufferedReader buffReader = new BufferedReader(iReader)) {
			logger.info("Processing client request from second instance");
			String readLine = buffReader.readLine();
			String[] split = null;
			if (readLine != null) {
				split = readLine.split(",", 2);
			}
			SwingUtilities.invokeLater(() -> {
				EPBudgeting applicationInstance = EPBudgeting.getInstance();
				applicationInstance.setState(Frame.NORMAL);
				applicationInstance.setVisible(true);
			});
			// Everything after the first comma, commas included, reaches handleOpenRequest.
			if (split != null && split.length > 1) {
				if (NEW_INSTANCE_TOKEN.trim().equals(split[0]))
					handleOpenRequest(split[1]);
			}
		} catch (IOException exp) {
			logger.info("Exception occurred while processing the request from second instance");
		} finally {
			try {
				// Closed here whether or not reading succeeded.
				clientSocket.close();
			} catch (IOException exp) {
				logger.logError("Exception occurred while closing socket.", exp);
			}
		}
	}

	/**
	 * Open requests are dropped while no listener is set.
	 */
	private static void handleOpenRequest(String strFile) {
		if (instanceListener != null)
			instanceListener.onNewInstance(strFile);
	}

	private static void sendToRunningInstance(String[] strSplitCmdLine, Properties props) {
		String port = props.getProperty(BINDING_PORT_KEY);
		// A missing or empty port means nothing is sent and no dialog is shown.
		if (port != null && ! port.isEmpty()) {
			try {
				int portNumber = Integer.parseInt(port);
				sendFilesToPort(strSplitCmdLine, portNumber);
			} catch (NumberFormatException exception) {
				showOpenFileError();
				logger.logError("Either port properties file is missing or Bind Port key is missing. Closing second instance.", exception);
			}
		}
	}

	private static void showOpenFileError() {
		try {
			showWarningDialog(null,
					"Could not open file in already running instance, please open this file using 'File' menu in the application.");
		} catch (UiException exp) {}
	}

	private static void sendFilesToPort(String[] strSplitCmdLine, int portNumber) {
		try{
			logger.info("An instance already running. Sending selected file to first instance.");
			Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), portNumber);
			OutputStream outStream = clientSocket.getOutputStream();
			// The message is one line, the token and path joined by a comma, e.g.
			// "$$MMB_NewInstance$$,/tmp/a" plus a newline. Without a file argument an empty
			// message is sent, which still brings the running window forward.
			String msg = "";
			if (hasFileArgument(strSplitCmdLine))
				msg = NEW_INSTANCE_TOKEN + "," + strSplitCmdLine[3].trim() + "\n";
			// Encoded with the platform default charset, which the receiving InputStreamReader
			// also uses.
			outStream.write(msg.getBytes());
			outStream.close();
			clientSocket.close();
		}catch(IOException ex) {
			logger.logError("ApplicationInstanceManager SocketException: Permission denied 109", ex);
			showOpenFileError();
		}
	}

	/**
	 * The file path is the fourth element, and it counts only when it is not blank.
	 */
	private static boolean hasFileArgument(String[] strSplitCmdLine) {
		try {
			return ((strSplitCmdLine.length >= 4) ?
					(strSplitCmdLine[3].trim().length() > 0) : false
					);
		} catch (UiException exp) {
		}
		return false;
	}

	/**
	 * With an exception, it logs a warning and shows a dialog. With null, it only logs at info
	 * level and leaves any dialog to the caller.
	 */
	private static void reportAlreadyRunning(Exception e) {
		try {
			String message = String.format(ALREADY_RUNNING_MESSAGE, userHomeDir, LOCK_FILE_NAME);

			if (e != null) {
				logger.logError(message, e);
				showWarningDialog(null, message);
			} else
				logger.info(message);
		} catch (UiException exp) {}
	}

	private static void showAlreadyRunningDialog() {
		try {
			showWarningDialog(null, String.format(ALREADY_RUNNING_MESSAGE,
					userHomeDir, LOCK_FILE_NAME));
		} catch (UiException exp) {}
	}
	/**
	 * Only a regular file with the exact lock name counts, not a directory of that name. A null
	 * dir gives false.
	 */
	private static boolean hasLockFile(String dir) {
		boolean found = false;
		try {
			if (dir == null) {
				return found;
			}
			File folder = new File(dir);
			String[] flist = folder.list();
			File fl;
			for (String str : flist) {
				fl = new File(folder, str);
				if (fl.isFile() && (str.equals(LOCK_FILE_NAME))) {
					found = true;
					break;
				}
			}
		} catch (UiException exp) {}
		return found;
	}

    /**
     * This method sets the instance listener that'll be notified of events
     * generated out of this instance manager.
     *
     * @param instanceListener
     * The listener.
     */
	public static void setInstanceListener(InstanceListener instanceListener) {
		ApplicationInstanceManager.instanceListener = instanceListener;
	}

	/**
	 * Returns the logger instance used by the application instance manager.
	 *
	 * @return the logger instance.
	 */
	public static LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}

	/**
	 * Method will handle the new socket connection from the second instance.
	 * 
	 * @param clientSocket
	 */
	public static void handleClientSocket(Socket clientSocket) {
		processClientRequest(clientSocket);
	}

	/**
	 * Runs at JVM exit to free the lock, delete the lock and port files, and stop the acceptor.
	 */
	private static final class ShutdownCleanupHook extends Thread {
		private final FileLock lock;
		private final File lockFile;
		private final FileChannel lockChannel;
		private final File portFile;
		private final ServerSocket serverSocket;
		private final AtomicBoolean running;
		private final Thread acceptThread;
		/**
		 * This constructor would be used to initialize the shutdown cleanup hook services.
		 *
		 * @param fl
		 * Lock file needs to be closed.
		 * @param f
		 * file needs to be deleted as part of clean-up.
		 * @param channel
		 * channel should be closed before the deletion of the lock file.
		 * @param portFile
		 * portFile that needs to be taken care of.
		 */
		public ShutdownCleanupHook(FileLock fl, File f, FileChannel channel, File portFile, ServerSocket serverSocket, AtomicBoolean running, Thread connectionAcceptor) {
			super("MMX ShutDownHook");
			this.lock = fl;
			this.lockFile = f;
			this.lockChannel = channel;
			this.portFile = portFile;
			this.serverSocket = serverSocket;
			this.running = running;
			this.acceptThread = connectionAcceptor;
		}

		@Override
		public void run() {
			try {
				// The lock is released and the channel closed before the files are deleted. An
				// IOException in any step skips the steps after it, though deleteOnExit still
				// covers both files.
				lock.release();
				lockChannel.close();
				lockFile.delete();
				portFile.delete();
				getLogger().info("Executing clean-up on vm shutdown");
				if (serverSocket != null) {
					// Cleared first. Closing the socket makes the blocked accept throw, and the
					// loop then sees false and ends; interrupt alone does not unblock accept.
					running.set(false);
					acceptThread.interrupt();
					serverSocket.close();
				}
			} catch (IOException exp) {
				getLogger().logError("Exception occurred while clean-up on shutdown", exp);
			}
		}

	}

	/**
	 * Accepts connections from later launches until running is cleared.
	 */
	private static final class ConnectionAcceptor extends Thread {
		private final AtomicBoolean running;
		private final ServerSocket serverSocket;

		private ConnectionAcceptor(AtomicBoolean running, ServerSocket serverSocket) {
			super("Connection Accepting Thread");
			this.running = running;
			this.serverSocket = serverSocket;
		}

		@Override
		public void run() {
			while (running.get()) {
				try {
					final Socket clientSocket = serverSocket.accept();
					logger.info("Received connection from other instance");
					// Each connection gets its own thread, so one slow client does not hold up the
					// next accept.
					Thread sendFilePath = new Thread(() -> {
						handleClientSocket(clientSocket);
					}, "MMX Send File Thread");
					sendFilePath.start();
				} catch (IOException exp) {
					// A failed accept is logged and the loop tries again while running is true.
					logger.info("Exception occurred while processing message from other instance. Ignore.");
				}
			}

		}
	}
} // ApplicationInstanceManager
