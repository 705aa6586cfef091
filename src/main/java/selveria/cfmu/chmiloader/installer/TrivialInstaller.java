package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.ParseEvent;

/**
 * This is the main class of the installerSubsystem
 * 
 */
public class TrivialInstaller {

    private boolean verbose = false;
    
    public static void main(String[] args){
        System.out.println("Start installer");
        new TrivialInstaller();
    }
    
    // listener for handling events - this can be NOOP
    private InstallerListener installerListener = new InstallerListener() {
        // Every path ends in cleanup, which calls System.exit.
        public void parseStarting(ParseEvent e) {
            if(verbose) System.out.println("Checking if any package must be installed");
        }
        // called if there was no error found during parsing
        public void parseCompleted(ParseEvent e) {
            // check whether any conditions were detected and if so
            // handle them
            if (installer.getPacksToInstall().length == 0){
                if(verbose) System.out.println("No package to install");
                cleanup(SUCCESS);
            }
            else{
                installer.installPacks();
            }
        }
        // called if an error was found during parsing
        public void parseError(ParseEvent e) {
            System.err.println("Could not determine if any package had to be installed:");
            System.err.println("\t" + e.getMessage());
            // A parse failure is reported as a non-critical status (1), not as success.
            cleanup(CLIENT_OK);
        }
        
        public void installationStarting(InstallerEvent e) {
            if(verbose) System.out.println("Package installation starting");
        }
        
        public void packageStarting(InstallerEvent e) {
        }
        public void packageCompleted(InstallerEvent e) {
        }
        public void packageError(InstallerEvent e) {
            System.err.println("Error: " + e.getMessage());
            
            // The status only gets worse: 0, then 1 for non-critical errors, then 2 for critical
            // ones. It never goes back down.
            if ( e.isCritical() ) {
                exitStatus = CLIENT_NOK;
            } else {
                // only update exit status if not already failed !
                if ( exitStatus == SUCCESS )
                    exitStatus = CLIENT_OK;
            }    
        }
        
        public void installationCompleted(InstallerEvent e) {
            if(verbose) System.out.println("Package installation completed");
            cleanup(exitStatus);
        }
        
        // This status belongs to the listener. It starts at SUCCESS and is used as the exit code
        // when installation completes.
        private int exitStatus = SUCCESS;
    };
     
    /*
     * Convenience constants
     */
    private static final int SUCCESS  = 0;
    private static final int CLIENT_OK   = 1;
    private static final int CLIENT_NOK  = 2;

    private Installer installer = null;

    /**
     * Constructor.
     */
    private TrivialInstaller() {
        if (verbose) System.out.println("Start TrivialInstaller");
        // install directly
        installer = Installer.getInstance();
        // the status object will be notified of all events
        installer.addInstallerListener(installerListener);
        
        // Without the chmiloader system property the program exits with 0 and parses nothing.
        if(System.getProperty("chmiloader") == null){
            cleanup(SUCCESS);    
        }
        else{
            installer.buildList();
        }
    }
    
    /**
     * Shutdown and cleanup
     */
    private void cleanup(int exitStatus) {
        if(verbose) System.out.println("Cleanup");
        // don't need to be notified of events any longer
        installer.removeInstallerListener(installerListener);

        // finally exit
        if(verbose) System.out.println("Exiting with status " + exitStatus);        
        // This ends the JVM; no code after cleanup runs.
        System.exit(exitStatus);
    }    
}
