/*
 * Sends every message to Crashlytics as a breadcrumb and, while logging is enabled, also to log4j.
 * setLoggingStatus(true) configures log4j to write a size-capped file in a DeviceLog folder on
 * external storage; the flag starts true, but this class sets up no file appender until that call.
 */
package com.pelnenor.ncheckcloud.util;

import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LoggerUtil {
 
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Read once at class load from external storage.
     */
    private static final String APP_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()+ FILE_SEPARATOR +"NCheck5_Lite";
    private static final String DEVICELOG_DIRECTORY_PATH =  APP_DIRECTORY + FILE_SEPARATOR + "DeviceLog";

    private static boolean isLoggingEnabled = true;

    private static final String LOG_FORMAT = "%s\t%s";
 
    private LoggerUtil() {
    }

    private static void configureLog4j() {
    	File deviceLogDir = new File(DEVICELOG_DIRECTORY_PATH);
 
        if (!deviceLogDir.exists()) {
        	// mkdir creates only the last folder, so the app folder must already exist for
        	// DeviceLog to be made.
        	deviceLogDir.mkdir();
        }
 
        LogConfigurator builder = new LogConfigurator();
 
        builder.setFileName(DEVICELOG_DIRECTORY_PATH + File.separator + "log.txt");// File
                                                                  // name
        builder.setRootLevel(Level.ALL);// Set log level
        builder.setLevel("org.apache",
                Level.ALL);// Set log level for
                                                // this logger
        builder.setUseFileAppender(true);
        builder.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");// Set
                                                                            // log
                                                                            // format
        builder.setMaxFileSize(5 * 1024 * 1024); // 5 MB
        // Each entry is written out at once, so the file holds everything logged up to a crash.
        builder.setImmediateFlush(true);
        builder.configure();// configure
    }
    
    
    public static void log(String logger, String message) {
        // Crashlytics gets the message even when file logging is off.
        FirebaseCrashlytics.getInstance().log(String.format(LOG_FORMAT ,logger, message));
        
        if(isLoggingEnabled) {
        	Logger log4j = Logger.getLogger(logger);
            log4j.log(Level.INFO, message);
        }
    }
    
    public static void log(String logger, String message, Throwable error) {
        FirebaseCrashlytics.getInstance().log(String.format(LOG_FORMAT, logger, message));
        
        // Also records the throwable as a non-fatal report.
        FirebaseCrashlytics.getInstance().recordException(error);
        
        if(isLoggingEnabled) {
	        	Logger log4j = Logger.getLogger(logger);
	        	log4j.error(message, error);
        }
    }

    public static void setLoggingStatus (boolean isEnabled) {
        // Each true call rebuilds the configuration; false only stops further log4j calls.
        isLoggingEnabled = isEnabled;
        if (isLoggingEnabled) {
                configureLog4j();
        }

    }
}
