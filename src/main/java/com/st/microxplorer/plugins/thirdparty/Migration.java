package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.db.ApplicableRules;
import com.st.microxplorer.db.Rule;
import com.st.microxplorer.db.RulesReader;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.util.LogicalParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * @class Migration
 * A class deals with ongoing migration for add/remove Third Party IP.
 * Migration is an ongoing process as long as user has not accepted or rejected it.
 * A Singleton is used as there could be at most one ongoing migration.
 */
public class Migration {
    
    /**
     * Exception @class MigrationNotPossible is thrown when a migration is already ongoing
     * or when the source IP of the migration is not found.
     */
    @SuppressWarnings("serial")
    public static class MigrationNotPossible extends Exception {
        public MigrationNotPossible(String message) {
            super(message);
        }
    }
    
    /**
     * Exception @class NoMigrationOngoing is thrown when user wants to manage ongoing migration
     * ("start", "accept", ..., or setListeners...) while no migration has been "created" before.
     */
    @SuppressWarnings("serial")
    public static class NoMigrationOngoing extends Exception {
    }

    private static final Logger LOGGER = Logger.getLogger(Migration.class.getName());
    /**
     * Migrable versions per pack, filled by build and cleared only by reset; independent of the
     * ongoing migration.
     */
    private static final Map<String, List<MigrationVersion>> info = new HashMap<>();
    /**
     * Non-null exactly while a migration is ongoing: set by create, cleared by accept and reject.
     */
    private static Migration instance = null;
    /**
     * Static, so it outlives each migration and reset, unlike resultListener, which belongs to one
     * instance.
     */
    private static MigrationProcessListener processListener = null;
    
    private final Mcu mcu;
    private final List<String> status = new ArrayList<>(0);
    private final String sourcePackName;
    private final String sourcePackInstanceName;
    private final String targetPackName;
    private final String targetPackInstanceName;
    private final ThirdPartySw source;
    private ThirdPartySw target;
    private MigrationResultListener resultListener = null;
    
    /**
     * interface for Migration outcome
     * ipRemovedByMigration/ipAddeddByMigration order is pack/ip.
     */
    public interface MigrationResultListener {
        void ipAddedByMigration(String packInstance, ThirdPartySw ip);
        void ipRemovedByMigration(String packInstance, ThirdPartySw ip);
        void userVerdict(boolean accepted);
    }
    
    /**
     * interface for ongoing Migration
     */
    public interface MigrationProcessListener {
    	// called at beginning of Migration
        void migrationStarted();
        // called once the migration has been attempted
        void migrationTried();
        // end of migration process
        void migrationEnded();
    }
    

    private Migration(ModelPack sourcePack, String targetSwName) throws MigrationNotPossible {
    	mcu = MxSystem.getMxMcu();
        sourcePackName = sourcePack.getFullName();
        sourcePackInstanceName = sourcePack.getInstanceName();
        // If this throws, create never assigns instance, so no migration becomes ongoing.
        source = (ThirdPartySw)mcu.getIP(sourcePackInstanceName);
        if (source == null) {
            // there is no such ip in the model Mcu
            throw new MigrationNotPossible("Source pack instance of migration not found: " + sourcePackInstanceName);
        }
        // if any, keep context suffix
        String contextShortName = sourcePack.getContextShortName();
        // Example: targetSwName "Foo" with context "M4" gives instance "Foo_M4"; with an empty
        // context the instance name is just "Foo".
        String contextSuffix = contextShortName.isEmpty() ? "" : ("_" + contextShortName);
        targetPackName = targetSwName;
        targetPackInstanceName = targetSwName + contextSuffix;
    }
    

    /**
     * launches the migration.
     * It may create a new IP in the Mcu model.
     * No guarantee on the state of target ip if "false" is returned.
     * @param compatibilityFile : XML file or null.
     * @return true if migration succeeded
     */
    private boolean proceed(File compatibilityFile) {
        boolean result = true;
        if (processListener != null) {
            processListener.migrationStarted();
        }
        
        // A null target returns false right after migrationStarted, with neither migrationTried
        // nor migrationEnded sent.
        target = getTargetIp(source.getContextShortName());	// create target if absent in Mcu model
        if (target == null) {
			return false;
		}
        // Both IPs must be idle. A second start on the same migration lands in the else branch,
        // because the states are no longer NONE.
        if (source.getMigrationState() == Middleware.MigrationState.NONE && target.getMigrationState() == Middleware.MigrationState.NONE) {
            source.setMigrationState(Middleware.MigrationState.SOURCE);
            target.setMigrationState(Middleware.MigrationState.DESTINATION);
            
            // With a rules file, saved properties are rewritten and handed to the target; without
            // one, the source IP migrates itself.
            if(compatibilityFile != null)
            {
            	result = migrate(source, target, compatibilityFile);
            }
            else
            {
            	result = source.migrate(target);
            }
            
            if (result) {
                target.setMigrationState(Middleware.MigrationState.SUCCESS);
				LOGGER.info("Migration Success for : " + target);
            }
            else {
                target.setMigrationState(Middleware.MigrationState.FAILED);
                // Messages are copied only on failure, so a non-empty getStatus list means the
                // attempt failed.
                status.addAll(target.getMigrationResult());    	// get error details
            }
            // Notify the listener in all cases (true or false)
            if (processListener != null) {
                processListener.migrationTried();
            }
        } else {
            // instance is still set, so accept, reject or reset is needed before another create.
            result = false;
            if (processListener != null) {
                processListener.migrationEnded();
            }
        }
        return result;
    }
    
    /**
     * getTargetIp
     * Gets the target ip from the Mcu, or creates it if absent.
     * @return target ip or null.
     */
    private ThirdPartySw getTargetIp(String contextShortName) {
    	ThirdPartySw sw = null;
		// An existing IP with the same instance name is reused rather than created twice.
		sw = (ThirdPartySw) mcu.getIP(targetPackInstanceName);
		if (sw == null) {
            List<String> thirdPartyInfo = new ArrayList<String>();
            thirdPartyInfo.add(targetPackInstanceName);
            // The context name is passed as a second entry only when non-empty.
            if(!contextShortName.isEmpty())
            	thirdPartyInfo.add(contextShortName);
			sw = (ThirdPartySw) mcu.createThirdParty(targetPackName, thirdPartyInfo);
			if(sw!=null && (!contextShortName.isEmpty()))
				sw.setContextShortName(contextShortName);
		}
    	return sw;
    }
    
    /**
     * set ip type = "TO BE Added" for Destination Pack
     * and "To BE Removed" Source IP
     * notify listener
     * @postcondition : status is updated for source and target
     */
    private void acceptIt() {
        // Without a target, no start got past getTargetIp: nothing moves, as on a rejection.
        if (target == null) {
            rejectIt();
            return;
        }
        // States are set before the callbacks, so listeners see TO_BE_REMOVED and TO_BE_ADDED.
        // pushThirdParty runs only when a resultListener is registered.
        source.setMigrationState(Middleware.MigrationState.TO_BE_REMOVED);
        target.setMigrationState(Middleware.MigrationState.TO_BE_ADDED);
        if (resultListener != null) {
            resultListener.ipRemovedByMigration(sourcePackName, source);
            mcu.pushThirdParty(target);
            resultListener.ipAddedByMigration(targetPackName, target);
            resultListener.userVerdict(true);
        }
        if (processListener != null) {
            processListener.migrationEnded();
        }
    }
    
    /**
     * reject migration: listener is notified that target is removed and source added back
     * @postcondition
     * status is reinitialized
     */
    private void rejectIt() {
        // The target is null when no start got past getTargetIp. The transient states are
        // visible only to the callbacks.
        source.setMigrationState(Middleware.MigrationState.TO_BE_ADDED);
        if (target != null) target.setMigrationState(Middleware.MigrationState.TO_BE_REMOVED);
        if (resultListener != null) {
            resultListener.ipRemovedByMigration(targetPackName, target);
            resultListener.ipAddedByMigration(sourcePackName, source);
            resultListener.userVerdict(false);
        }
        // Both IPs go back to NONE so a later migration passes the idle check in proceed.
        source.setMigrationState(Middleware.MigrationState.NONE);
        if (target != null) target.setMigrationState(Middleware.MigrationState.NONE);
        if (processListener != null) {
          processListener.migrationEnded();
        }
    }
    
    private boolean migrate(ThirdPartySw source, ThirdPartySw target, File compatibilityFile) {
    	
    	boolean result = false;
    	LogicalParser parser 	= MxSystem.getMxMcu().getParser();
		String 	fileName 		= compatibilityFile.getAbsolutePath();
		RulesReader rulesReader = new RulesReader(fileName);
		Properties properties 	= source.getPropertiesSavedInIOC();
		ApplicableRules applicableRules 		= rulesReader.getRules();
		List<Rule> rules 							= applicableRules.getlistofRules();
		
		// Add predefined rule replacing the source version by the target version
		String mXDbVersion 		= "";
		String matcherOnKey 	= ".*" + source.getPackName() + ".*";
		// Example: source version 1.0.0 and target 1.1.0 turn a matching value "lib/1.0.0/inc"
		// into "lib/1.1.0/inc".
		String matcherPattern 	= "(.*)" + source.getVersion() + "(.*)";
		String matchToPattern 	= "$1" + target.getVersion() + "$2";
		String separatorOnValue = "__No_Separator";
		
		Rule packRule = new Rule( mXDbVersion, matcherOnKey, matcherPattern, matchToPattern, separatorOnValue, null);
		packRule.setRuleName(source.getPackName() + " parameters");
		// Appended last, so it is applied after the file's own rules.
		rules.add(packRule);

		int sizeOfList = rules.size();

		int nbRulesApplied = 0;
		
		// Apply compatibility rules on source parameters
		for (int i=0; i < sizeOfList; i++) 
		{			
			String condition = rules.get(i).getParserCondition();
			// A rule is applied when it has no condition, there is no parser, or its condition is
			// false; a rule whose condition holds is skipped.
			if (condition==null || parser==null || !parser.checkCondition(condition)) 
			{
				nbRulesApplied++;
				rules.get(i).applyCompatibilityRules(properties);
			}
		}
		
		// The predefined rule makes sizeOfList at least 1, so result is always true once this
		// point is reached.
		if(sizeOfList > 0)
		{
			result = true;
			LOGGER.info("Apply Compatibility (" + nbRulesApplied + "/" + sizeOfList + " Rules)");
		}
		
		// Runs regardless of how many rules were applied.
		target.migrate(properties);   
			
		return result;
	}
    
    /**
     * begin a new migration.
     * Only one migration is possible at a time
     * (ongoing current one should be accepted/rejected).
     * @param originPack : source of migration
     * @param targetSwName : name of the target pack
     * @precondition migration ongoing = false
     * @postcondition migration ongoing = true
     * @throws MigrationNotPossible if a migration is already ongoing or the source IP is not found.
     */
    public static void create(ModelPack originPack, String targetSwName)
            throws MigrationNotPossible {
        if (instance != null) {
            throw new MigrationNotPossible("Only one migration can be achieved at a time.");
        } else {
            // Only one migration at a time; the existing one must be accepted, rejected or reset
            // first.
            instance = new Migration(originPack, targetSwName);
        }
    }
    
    /**
     * Starts an ongoing migration
     *
     * @precondition ongoing migration is created
     * @return true is migration succeeded
     * @see {@link #create(ModelPack, String)}.
     */
    public static boolean start() throws NoMigrationOngoing {
        return start(null);
    }
    
    /**
     * Starts an ongoing migration
     *
     * @precondition ongoing migration is created
     * @return true is migration succeeded
     * @see {@link #create(ModelPack, String)}.
     */
    public static boolean start(File compatibilityFile) throws NoMigrationOngoing {
    	requireOngoingMigration();
    	return instance.proceed(compatibilityFile);
    }
    
    /**
     * accept current migration.
     * user is notified
     * @precondition ongoing migration is started
     * @postcondition
     * user is notified,
     * ongoing migration = false.
     *
     * @throws NoMigrationOngoing if no migration is under progress.
     * @see {@link #create(ModelPack, String)}.
     */
    public static void accept() throws NoMigrationOngoing {
       requireOngoingMigration();
        instance.acceptIt();
        // Cleared after notification, so a new create is allowed.
        instance = null;
    }
    
    /**
     * reject current migration:
     * userVerdict false is sent to listener
     *
     * @precondition ongoing migration is true
     * @postcondition
     * user is notified: userVerdict false and targetRemoved,
     * ongoing migration = false.
     *
     * @throws NoMigrationOngoing if no migration is under progress.
     * @see {@link #create(ModelPack, String)}.
     */
    public static void reject() throws NoMigrationOngoing {
        requireOngoingMigration();
        instance.rejectIt();
        instance = null;
    }
    
    /**
     * migration status
     * if return list is not empty, error occurred.
     */
    public static List<String> getStatus() throws NoMigrationOngoing {
        requireOngoingMigration();
        // Returns the live internal list; it grows if proceed fails.
        return instance.status;
    }
    
    /**
     * set result listener
     *
     * @throws NoMigrationOngoing
     */
    public static void setResultListener(MigrationResultListener listener) throws NoMigrationOngoing {
        requireOngoingMigration();
        // Attached to the current migration only; a later create starts with no result listener.
        instance.resultListener = listener;
    }
    
    /**
     * set process listener; registration is optional
     */
    public static void setProcessListener(MigrationProcessListener listener) {
    	// if no listener set, process steps are not notified
        processListener = listener;
    }
    
    /**
     * reset
     * forced reset of Migration.
     * Clear migration information and reject ongoing migration
     */
    public static void reset() {
        // Migrable-version info is dropped as well as the ongoing migration.
        info.clear();
        try {
            // Any exception is swallowed, including NoMigrationOngoing when nothing is ongoing.
            reject();
        } catch (Exception e) {
            // no ongoing migration to reject
        }
    }
    
    /*
     * @return true if a migration is ongoing
     */
    public static boolean ongoing() {
        return instance != null;
    }
    
    /**
     * build
     * Compute list of migrable versions for Database.
     * @param pack : dbName (instance)
     * @param model
     * @return true is Database is build, false if database is either unknown, or not migrable.
     */
    public static boolean build(String pack, AbstractModel model) {
        boolean result = true;
        ModelPack swPack = model.getPack(pack);
        if (swPack != null) {
        	if (swPack instanceof ModelThirdPartyPack) {
                List<MigrationVersion> nextPackVersions = model.getNextPackVersions((ModelThirdPartyPack)swPack);
                // Sort the list
                if (!nextPackVersions.isEmpty()) {
                    // applyStatus receives the list in sorted order.
                    Collections.sort(nextPackVersions);
                    MigrationVersion.applyStatus(nextPackVersions);
                }
                // An empty version list leaves any earlier entry for this pack in place, yet build
                // still returns true.
                if (!nextPackVersions.isEmpty()) {
                    // Push in collection
                    info.put(pack, nextPackVersions);
                }
        	} else {
        		// Unknown or integrated packs return false and leave info unchanged.
        		LOGGER.error("Cannot migrate integrated pack");
        		result = false;
        	}
        } else {
        	LOGGER.error("Pack not found: " + pack);
        	result = false;
        }
        return result;
    }
    
    /**
     * isMigrable
     *
     * @param pack
     * @return true is database is known and has migrable versions
     * It is required to call build beforehand for this to work!
     */
    public static boolean isMigrable(String pack) {
        // Reflects only what build stored; without a prior build this returns false.
        List<MigrationVersion> versions = info.get(pack);
        return versions != null && !versions.isEmpty();
    }
    
    /**
     * getMigrableVersion
     * This method always return a list of MigrationVersion object
     *
     * @param pack
     * @return version list (filled)
     * if dbName is unknown, version list is empty.
     */
    public static List<MigrationVersion> getMigrableVersion(String pack) {
        // Returns a copy, so callers may change it without altering info.
        List<MigrationVersion> versions = new ArrayList<>();
        if (info.get(pack) != null) {
            versions.addAll(info.get(pack));
        }
        return versions;
    }
    
    /**
     * throw a NoMigrationOngoing exception if no migration is ongoing
     * @throws NoMigrationOngoing
     */
    private static void requireOngoingMigration() throws NoMigrationOngoing {
        if (instance == null) {
            throw new NoMigrationOngoing();
        }
    }
}
