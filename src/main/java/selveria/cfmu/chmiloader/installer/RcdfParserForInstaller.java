package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.IConstants;
import selveria.cfmu.chmiloader.io.Area;
import selveria.cfmu.chmiloader.io.IMixedArea;
import selveria.cfmu.chmiloader.io.IOutputArea;
import selveria.cfmu.chmiloader.rcdf.DocumentException;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;
import selveria.cfmu.chmiloader.rcdf.TDocument;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;
import selveria.cfmu.chmiloader.rcdf.TPreloadElement;
import selveria.cfmu.chmiloader.rcdf.TRcdfElement;
import selveria.cfmu.chmiloader.rcdf.TSetElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class parses the downloaded RCDF file to find out what Packs must be installed.
 */
class RcdfParserForInstaller {
    private boolean verbose = false;

    /**
     * Retrieves an instance
     * @exception IOException
     * @exception InstallerException
     */
    public static RcdfParserForInstaller getInstance() throws IOException, InstallerException {
        // Lazily creates the single parser under the lock. The constructor parses the whole RCDF,
        // so later calls return the same packs without parsing again.
        synchronized (RcdfParserForInstaller.lock) {
            if (RcdfParserForInstaller.instance == null) {
                RcdfParserForInstaller.instance = new RcdfParserForInstaller();
            }
        }
        return RcdfParserForInstaller.instance;
    }

    public Pack[] getPacksToInstall(){
        return this.toInstall;
    }

    /*
     * Private variables.
     */
    private static Object lock = new Object();
    private static RcdfParserForInstaller instance = null;
    private IMixedArea downloadArea = null;
    private IOutputArea installationArea = null;
    private List<IDownloadable> execList = null;
    private List<IDownloadable> msiList = null;
    private List<TEntityElement> upgradeList = null;
    private Pack[] toInstall = null;
    private String release = null;
    private boolean allowUpgrades = true;

    /**
     * Constructor.
     * @exception IOException
     * @exception InstallerException
     */
    private RcdfParserForInstaller() throws IOException, InstallerException {
        // Starts from the configured release with fresh empty lists. Upgrades are allowed only
        // here, at the top level.
        this(IConstants.CHMI_RELEASE, new Vector<IDownloadable>(), new Vector<IDownloadable>(), new Vector<TEntityElement>(), true);
        
        if(IConstants.CHMI_RELEASE.equals("1.0")&&this.verbose){
            System.out.println("CHMI Release Id equals default (1.0). Was the chmi.baseline variable not set ?");
        }
        
        this.doDocument();

        // Packs are constructed in order
        final int execSize = execList.size();
        final int msiSize  = msiList.size();
        // All upgrade entities go into at most one pack. For example, 3 exec, 2 msi and 4 upgrade
        // entities give 6 packs: index 0 is the upgrade pack, 1 to 3 are exec packs and 4 to 5 are
        // msi packs.
        final int upgradeSize = (upgradeList.size() > 0) ? 1 : 0;
 
        // Determine the to install array.
        this.toInstall = new Pack[execSize + msiSize + upgradeSize];

        // upgrade (patch) is treated as a special case as it bundles several downloadables
        for (int j = 0; j < upgradeSize; j++) {
            toInstall[j] = new UpgradePack(upgradeList.toArray(new IDownloadable[upgradeList.size()]));
        }
        for (int j = 0; j < execSize; j++) {
            toInstall[j + upgradeSize] = new ExecPack(execList.get(j));
        }
        for (int j = 0; j < msiSize; j++) {
            toInstall[j + upgradeSize + execSize] = new MsiPack(msiList.get(j));
        }

        if ( verbose ) {
            System.out.println("To install : ");
            for (int i = 0; i < toInstall.length; i++) {
                System.out.println(toInstall[i]);
            }
        }
    }

    /*
     * Support method.
     * Creates the parser used for handling preload elements.
     */
    private RcdfParserForInstaller(String release, List<IDownloadable> execList, List<IDownloadable> msiList, List<TEntityElement> upgradeList, boolean allowUpgrades) {
        if ( this.verbose ) {
            System.out.println("Release is : " + release );
        }
        
        this.release = release;
        // store the lists of packs to install
        this.execList = execList;
        this.msiList = msiList;
        this.upgradeList = upgradeList;
        // Preload parsers pass false here, so an upgrade set in a referenced release makes the
        // whole parse fail.
        this.allowUpgrades = allowUpgrades;
        
        // set download and installation areas
        this.downloadArea = Area.createDownloadArea(release);
        this.installationArea = Area.createInstallationArea();
    }

    /*
     * This method does the job.
     */
    private void doDocument() throws IOException, InstallerException {

        TDocument document = null;
        InputStream is = downloadArea.getRcdfInputStream();
        try{
            document = TDocument.getInstance(is, this.release);
        } catch(DocumentException de){
        	// The stream is closed before the parse failure is rethrown. The cause is printed only
        	// when verbose.
        	is.close();
            if(verbose) System.err.println(de);
            throw new InstallerException("Unable to parse RCDF from download area");
        }
        // the whole RCDF has been read, so its input stream is closed before the sets and preloads
        is.close();

        final TRcdfElement rcdfElement = document.getRcdfElement();

        // get (master) set elements (packs to install)
        final TSetElement[] setElements = rcdfElement.getSetElements();
        
        if(verbose) System.out.println("setElements count : " + setElements.length);
        
        // Sets are handled before preloads, so this release's entries come before those of
        // referenced releases in each list.
        for (int s = 0; s < setElements.length; s++)
            doSet(setElements[s]);

        // get preload elements (referenced release Ids)
        final TPreloadElement[] preloadElements = rcdfElement.getPreloadElements();
        
        if(verbose) System.out.println("preloadElements count : " + preloadElements.length);
        
        // Each preload parses another release's RCDF and appends to the same shared lists.
        for (int p = 0; p < preloadElements.length; p++)
            doPreload(preloadElements[p]);
    }
  
    /*
     * Action !
     */
    private void doSet(TSetElement setElement) throws InstallerException {
        if (verbose) System.out.println("doSet :" + setElement);
        
        // Any action other than "exec" or "msi" is treated as an upgrade.
        String action = setElement.getAction();
        // handle only exec / upgrade / msi sets within the validity dates of the 
        // file set
        if (!tooEarly(setElement))
            if (!tooLate(setElement)){
                if(action.equals("exec")){
                    doOtherSet(execList, setElement);
                }   
                else if(action.equals("msi")){
                    doOtherSet(msiList, setElement);
                }   
                else{
                    if (allowUpgrades)
                        doUpgradeSet(setElement);
                    else
                        throw new InstallerException("Set element with upgrade action only allowed for installed version");
                }
            }else{
                if (verbose) System.out.println("Too late !");
            }
        else{
            if (verbose) System.out.println("Too early !");
        }
    }
       
    /**
     * Processes a set element containing elements that are to be patched.
     * @param setElement the set element. By construction, all the entities are 
     * of type 'upgrade' (for the given action).
     * Note that all downloadables are bundled in one upgrade-Pack.
     */
    private void doUpgradeSet(TSetElement setElement){
        if(verbose) System.out.println("Start handle UpgradeSet");
        
        // The HashSet drops duplicates within this set. Upgrade order then follows hash order, not
        // document order.
        Set<TEntityElement> set = new HashSet<TEntityElement>();
        
        final TEntityElement[] entityElements = setElement.getEntityElements();
        
        if(verbose) System.out.println("Upgrade elements count : " + entityElements.length);
                
        for (int e = 0; e < entityElements.length; e++) {
            // Entities already installed in the installation area are not added again.
            if (!installationArea.checkIntegrity(entityElements[e])){
                if (downloadArea.checkIntegrity(entityElements[e])) {
                    // if cannot create or write then stop everything by returning
                    if (installationArea.canCreateOrWriteDownloadable(entityElements[e]))
                        set.add(entityElements[e]);
                    else{
                        // Returning here drops the whole set, including entities already accepted.
                        // Upgrade sets are all or nothing.
                        return; 
                    }
                }
                else{
                    // An entity that fails the download-area check also drops the whole set.
                    return;
                }
            }else{
                if(verbose) System.out.println("The downloaded element " + entityElements[e] + " equals the already installed patch in size and CRC. Skipped for upgrade.");
            }
        }
        // upgrade uses a special pack for install
        upgradeList.addAll(set);
    }
         
    /**
     * Processes a set element containing elements to be started.
     * @param list the list where the element will have to be stored (varies depending on action)
     * @param setElement the set element. By construction, all the entities are of the action of the set.
     */
    private void doOtherSet(List<IDownloadable> list, TSetElement setElement) {
        final TEntityElement[] entityElements = setElement.getEntityElements();
        // Here each entity that fails the integrity check is dropped alone, and the rest of the
        // set is kept.
        for (int e = 0; e < entityElements.length; e++)
            if (downloadArea.checkIntegrity(entityElements[e])) list.add(entityElements[e]);
    }
    
    /**
     * Processes a preload element.
     */
    private void doPreload(TPreloadElement preloadElement) throws InstallerException, IOException {
        // The lists are shared, so the preloaded release's packs are added to the same install
        // list. Upgrades are refused there.
        new RcdfParserForInstaller(preloadElement.getRelease(), execList, msiList, upgradeList, false).doDocument();
    }
    
    /**
     * Determines if a file set is too early.
     */
    private static boolean tooEarly(TSetElement element) {
        final Date earliest = element.getEarliest();
        // Compared in milliseconds; equal to earliest counts as in time.
        return System.currentTimeMillis() < earliest.getTime();
    }
    
    /**
     * Determines if a file set is too late.
     */
    private static boolean tooLate(TSetElement element) {
        final Date latest = element.getLatest();
       return System.currentTimeMillis() > latest.getTime();
    }
}
