package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.IConstants;
import selveria.cfmu.chmiloader.io.Area;
import selveria.cfmu.chmiloader.io.IMixedArea;
import selveria.cfmu.chmiloader.io.IOutputArea;
import selveria.cfmu.chmiloader.io.IoUtils;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.File;

/**
 * The upgrade-pack is created by the parser. It contains one or more downloadables,
 * which must be treated as one pack.
 *
 */
class UpgradePack implements Pack {
    private boolean verbose = false;

    private IDownloadable[] filesToInstall = null;

    /**
     * Constructor for the UpgradePack.
     * @param filesToInstall array that contains the downloadables
     */
    public UpgradePack(IDownloadable[] filesToInstall) {
        this.filesToInstall = filesToInstall;
    }

    /**
     * Installs the pack
     */
    public void install() throws InstallerException {

        String message = null;

        if (verbose) System.out.println("Start upgrade installation");
        //get the deployAreas
        IMixedArea downloadArea = Area.createDownloadArea(IConstants.CHMI_RELEASE);
        IMixedArea installationArea = Area.createInstallationArea();
        IOutputArea backupArea = Area.createBackupArea();

        if (verbose) System.out.println("\nSimulate installation... (" + filesToInstall.length + " files)");
        // First pass changes nothing. It checks every file's target directories, so a failure here
        // leaves the installation untouched and is marked non-critical (false).
        for (int i = 0; i < filesToInstall.length; i++) {
            // before even starting eliminate numpty problems, like try to move something to a non existing dir
            if (!installationArea.canCreateOrWriteDownloadable(filesToInstall[i])) {
                message = "Cannot create or write " + filesToInstall[i].getName()+ " in installation area (no changes have been made)";
                if (verbose) System.out.println(message);
                throw new InstallerException(message, false);
            }
            
            File iFile = installationArea.getDownloadableFile(filesToInstall[i]);
            
            // A backup slot is needed only when an installed file already exists and will be moved
            // away.
            if ((iFile.exists()) && (!backupArea.canCreateOrWriteDownloadable(filesToInstall[i]))) {
                message = "Cannot create or write " + filesToInstall[i].getName()+ " in backup area (no changes have been made)";
                if (verbose) System.out.println(message);
                throw new InstallerException(message, false);
            }
        }

        // finished cautious elimination of problems with directories, it is possible that there are still things like a locked file
        if (verbose) System.out.println("\nInstall files... (" + filesToInstall.length + " files)");
        // Second pass. For each file, the installed copy goes to backup, then the downloaded copy
        // goes into place. A failure stops the loop, and files already replaced stay replaced.
        for (int i = 0; i < filesToInstall.length; i++) {
           
            if (verbose) System.out.println(" -> " + filesToInstall[i]);
            
            File bFile = backupArea.getDownloadableFile(filesToInstall[i]);
            File dFile = downloadArea.getDownloadableFile(filesToInstall[i]);
            File iFile = installationArea.getDownloadableFile(filesToInstall[i]);
            
            if(verbose) System.out.println("Try to copy current version of patchfile to backup");
            // if patch exists move to backup
            if(iFile.exists()){
                // The installed copy is moved to backup before being overwritten, so the previous
                // version is kept.
                if (!IoUtils.move(iFile, bFile)) {
                    message = "Cannot move " + filesToInstall[i].getName() + " from installation area to backup area (repairs may be required)";
                    if (verbose) System.out.println(message);
                    // The true flag marks this as critical, unlike the first pass, because the
                    // installation may already be partly changed.
                    throw new InstallerException("cannot move " + filesToInstall[i].getName() + " from installation area to backup area (repairs may be required)", true);
                }
            }else{
                if (verbose) System.out.println("Patchjar doesn't exist yet. Skip operation.");
            }
            if(verbose) System.out.println("Try to copy new downloaded file to patchfolder");
            if (!IoUtils.move(dFile, iFile)) {
                message = "Cannot move " + filesToInstall[i].getName() + " from download area to installation area (repairs may be required)";
                if (verbose) System.out.println(message);
                throw new InstallerException("cannot move " + filesToInstall[i].getName() + " from download area to installation area (repairs may be required)", true);
            }
        }
        if (verbose) System.out.println("Upgrade ended");
    }

    /**
     * String representation of this pack.
     * @return a 'reference' to this pack
     */
    public String toString(){
        // A null array gives an empty string. Otherwise each file is on its own line, with a
        // trailing newline.
        if(filesToInstall!=null){
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < filesToInstall.length; i++) {
                sb.append(filesToInstall[i].toString()+"\n");
            }    
            return sb.toString();
        }else{
            return "";   
        }
    }
}
