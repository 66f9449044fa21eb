/*
 * Launches the budgeting app on macOS. main exits if another instance already holds the primary
 * claim, and it rejects OS versions starting with 10.11 or 10.12. It then sets the screen menu bar
 * and grow box properties and constructs this class. The constructor registers an application
 * listener before creating and initializing the EPBudgeting window and starting the licensing
 * manager with it. Each open-file event starts a thread that polls the shared budgeting field
 * until the window exists and is visible.
 */
package com.bradania.apps.epbudgeting;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

import javax.swing.JOptionPane;

import unnamed.ApplicationInstanceManager;

public class EPBudgetingMac extends Application {
    /**
     * Volatile so that open-file threads see the assignment the constructing thread makes; it
     * stays null until the window object is built.
     */
    public volatile EPBudgeting budgeting = null;

    public EPBudgetingMac(String[] args) {
        // Registered before the window is created, so an open-file event that arrives early still
        // gets a thread that waits for the window.
        addApplicationListener(new ApplicationListener() {
            @Override
            public void handleAbout( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handleAbout" );
            }
            @Override
            public void handleOpenApplication( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handleOpenApplication" );
            }
            @Override
            public void handleReOpenApplication( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handleReOpenApplication" );
            }

            @Override
            public void handleOpenFile( ApplicationEvent e ) {
                final String filename = e.getFilename();
                // open the file on a separate thread once the budgeting window is visible
                Runnable doOpenFile = new Runnable() {
                    public void run() {
                        try {
                            // This reduces to "null or not visible". It polls every 500 ms with no
                            // timeout.
                            while ( (budgeting == null) ||  ((budgeting != null) && (!budgeting.isVisible())) ) {
                                // Wait for budgeting window to be created
                                Thread.sleep(500);
                            }
                            budgeting.openFile (new File(filename));
                        } catch (InterruptedException ex) {
                            ex.printStackTrace(System.err);
                        }
                    }
                };
                // One thread per event, so the handler returns at once; two files opened together
                // give two independent waiting threads.
                new Thread(doOpenFile).start();

                if ( EPBudgeting.verbose ) System.out.println( "handleOpenFile : " + filename );
            }

            @Override
            public void handlePreferences( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handlePreferences" );
            }

            @Override
            public void handlePrintFile( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handlePrintFile" );
            }

            @Override
            public void handleQuit( ApplicationEvent e ) {
                if ( EPBudgeting.verbose ) System.out.println( "handleQuit" );
            }
        });

        // The window is initialized before the licensing manager receives it.
        budgeting = new EPBudgeting(args);
        budgeting.initialize();
        EPBudgetingLicensingManager.getInstance().start(budgeting);

    }

    /**
     * Try to launch MMBudgeting on mac os x
     */
    public static void main(String[] args) {
        if (!ApplicationInstanceManager.claimPrimaryInstance(args)) {
            //instance already running.
            System.exit(0);
        }
        String osVer = System.getProperty( "os.version" );
        // A prefix check: "10.12.6" matches and quits, while "10.13.1" and "10.10.5" pass.
        if (osVer.startsWith("10.11") || osVer.startsWith("10.12")) {        // 10.11 10.12 not supported
            JOptionPane.showMessageDialog(
                null,
                "MMBudgeting requires: " +
                "\nMac OS X 10.13 or greater " +
                "\nThe Application will now quit",
                "The Application Cannot Be Run on this System",
                JOptionPane.ERROR_MESSAGE
            );
            System.exit(0);
        }
        // Set before the constructor builds any window.
        System.setProperty( "apple.laf.useScreenMenuBar", "true" );
        System.setProperty( "apple.awt.showGrowBox", "true" );
        new EPBudgetingMac(args);
    }
}
