/*
 * Sets up one shared Logback file appender and hands out wrappers whose loggers write to it. The
 * first getInstance call runs configure once. configure builds a daily rolling, zipped log file
 * under the user's home and stores the logger context and appender in public fields. Each
 * LoggerWrapper, made through getLogger, looks up a Logback logger by name in that context and
 * attaches the same appender. Calls then pass straight through to that logger, and a
 * LoggerException is swallowed so that logging returns quietly.
 */
package unnamed;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.DefaultTimeBasedFileNamingAndTriggeringPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.StatusPrinter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * Silences the raw-type warnings from building RollingFileAppender and TimeBasedRollingPolicy
 * without type arguments.
 */
@SuppressWarnings("unchecked")
public class LoggerManager {

    /**
     * Created lazily, and only inside the synchronized getInstance, so the whole program shares
     * one configuration.
     */
    private static LoggerManager instance = null;
    /**
     * Read by the inner LoggerWrapper, so it must be set before any wrapper is built.
     */
    public LoggerContext loggerContext;
    /**
     * One appender shared by every wrapper, so all channels write to the same file.
     */
    public RollingFileAppender<ILoggingEvent> fileAppender;

    private LoggerManager() {
        configure();
    }

    private final void configure() {
        try {
            // Resolves to a folder under the user's home, e.g. a home of /home/a gives
            // /home/a/EP/logs/MMB/.
            String loggerHome = System.getProperty("user.home") + "/EP/logs/MMB/";
            String name = (new SimpleDateFormat("MM-dd-yyyy_hh-mm-ss")).format(new Date(System.currentTimeMillis()));

            // The cast holds only when SLF4J is bound to Logback, whose logger factory is a
            // LoggerContext.
            this.loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            this.fileAppender = new RollingFileAppender();
            fileAppender.setContext(this.loggerContext);
            fileAppender.setName("EP-mmb-RollingAppender");
            // Live file that is written to; archives are named by the rolling policy's pattern
            // below.
            fileAppender.setFile(loggerHome + "mmb-.log");

            TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
            rollingPolicy.setContext(this.loggerContext);
            rollingPolicy.setParent(fileAppender);
            // The %d{yyyy-MM-dd} token makes rollover daily, and the .zip ending makes Logback
            // compress each archived day.
            rollingPolicy.setFileNamePattern(loggerHome + "mmb-backup.%d{yyyy-MM-dd}.log.zip");
            // Keeps 30 periods, which is 30 days here; older archives are deleted at rollover.
            rollingPolicy.setMaxHistory(30);
            rollingPolicy.start();


            // Decides when the daily rollover fires; it is linked both ways with the rolling
            // policy before it starts.
            DefaultTimeBasedFileNamingAndTriggeringPolicy triggeringPolicy = new DefaultTimeBasedFileNamingAndTriggeringPolicy();
            triggeringPolicy.setContext(this.loggerContext);

            triggeringPolicy.setTimeBasedRollingPolicy(rollingPolicy);

            rollingPolicy.setTimeBasedFileNamingAndTriggeringPolicy(triggeringPolicy);
            triggeringPolicy.start();


            // The appender needs both policies; archive naming and rollover timing come from the
            // pair wired above.
            fileAppender.setRollingPolicy(rollingPolicy);
            fileAppender.setTriggeringPolicy(triggeringPolicy);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(this.loggerContext);
            // Writes lines like "2000-01-01 13:05:09 [main] INFO  a.b.C - text", with the level
            // padded to five characters and the logger name shortened to about 36 characters.
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%thread] %-5level %logger{36} - %msg%n");
            encoder.start();

            fileAppender.setEncoder(encoder);
            // Started last, after the encoder and both policies are set, because Logback checks
            // them when the appender starts.
            fileAppender.start();

            // attach the newly created appender to this class's logger
            Logger logger = this.loggerContext.getLogger(getClass().getName());
            logger.addAppender(fileAppender);

            // Prints Logback's internal status messages to the console, which shows any problems
            // in the setup above.
            StatusPrinter.print(this.loggerContext);

            logger.debug("EPLogger initialization succeeded");
        } catch (LoggerException aBug) {
            return;
        }
    }

    /**
     * Synchronized so that two threads making the first call at once still build only one
     * instance.
     */
    public static synchronized LoggerManager getInstance() {
        if (instance == null) {
            instance = new LoggerManager();
        }
        return instance;
    }

    /**
     * Builds a new wrapper on each call; Logback gives back the same logger for the same name.
     * Returns null when construction throws LoggerException, so callers must check for it.
     */
    public synchronized LoggerWrapper getLogger(String channel) {
        LoggerWrapper aLogger = null;

        try {
            aLogger = new LoggerWrapper(channel);
        } catch (LoggerException aBug) {
            return null;
        }

        return aLogger;
    }

    /**
     * Same as the String overload, but names the logger after the class.
     */
    public synchronized LoggerWrapper getLogger(Class<?> clazz) {
        LoggerWrapper aLogger = null;

        try {
            aLogger = new LoggerWrapper(clazz);
        } catch (LoggerException aBug) {
            return null;
        }

        return aLogger;
    }

    /**
     * An inner, non-static class, so it is tied to the manager instance it was made from.
     */
    public final class LoggerWrapper {
        private final Logger logger;

        /**
         * Adding the appender here is what routes this channel to the file; Logback still passes
         * events up to ancestor loggers as well.
         */
        public LoggerWrapper(String channel) {
            this.logger = loggerContext.getLogger(channel);
            this.logger.addAppender(fileAppender);
        }

        public LoggerWrapper(Class<?> clazz) {
            // getCanonicalName uses dots, e.g. unnamed.LoggerManager.LoggerWrapper, where getName
            // gives unnamed.LoggerManager$LoggerWrapper, so the two getLogger overloads name
            // nested classes differently. The canonical name is null for anonymous and local
            // classes, so those fall back to getName.
            this(clazz.getCanonicalName() != null ? clazz.getCanonicalName() : clazz.getName());
        }

        /**
         * This method and every logging method below forward to the Logback logger and return
         * quietly if LoggerException is thrown.
         */
        public void debug(String message) {
            try {
                this.logger.debug(message);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void info(String message) {
            try {
                this.logger.info(message);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void warn(String message) {
            try {
                this.logger.warn(message);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void error(String message) {
            try {
                this.logger.error(message);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void logError(String message, final Exception exceptionO) {
            try {
                this.logger.error(message, exceptionO);
            } catch (LoggerException aBug) {
                return;
            }
        }

        /**
         * Logs at error level with the fixed message "Exception:" followed by the stack trace.
         */
        public void logException(final Exception exceptionO) {
            try {
                this.logger.error("Exception:", exceptionO);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void debug(String arg0, Throwable arg1) {
            try {
                this.logger.debug(arg0, arg1);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void error(String arg0, Throwable arg1) {
            try {
                this.logger.error(arg0, arg1);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void info(String arg0, Throwable arg1) {
            try {
                this.logger.info(arg0, arg1);
            } catch (LoggerException aBug) {
                return;
            }
        }

        /**
         * These level checks and the ones below report false when LoggerException is thrown, so
         * guarded logging is then skipped.
         */
        public boolean isDebugEnabled() {
            try {
                return this.logger.isDebugEnabled();
            } catch (LoggerException aBug) {
                return false;
            }
        }

        public boolean isErrorEnabled() {
            try {
                return this.logger.isErrorEnabled();
            } catch (LoggerException aBug) {
                return false;
            }
        }

        public boolean isInfoEnabled() {
            try {
                return this.logger.isInfoEnabled();
            } catch (LoggerException aBug) {
                return false;
            }
        }

        public boolean isTraceEnabled() {
            try {
                return this.logger.isTraceEnabled();
            } catch (LoggerException aBug) {
                return false;
            }
        }

        public boolean isWarnEnabled() {
            try {
                return this.logger.isWarnEnabled();
            } catch (LoggerException aBug) {
                return false;
            }
        }

        public void trace(String arg0, Throwable arg1) {
            try {
                this.logger.trace(arg0, arg1);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void trace(String arg0) {
            try {
                this.logger.trace(arg0);
            } catch (LoggerException aBug) {
                return;
            }
        }

        public void warn(String arg0, Throwable arg1) {
            try {
                this.logger.warn(arg0, arg1);
            } catch (LoggerException aBug) {
                return;
            }
        }
    }
}
