package com.zalsavo.faar.service.rules;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.profileengine.InvalidRuleException;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.UrlBuilder;
import com.zalsavo.gojira.rules.PreferencesStore;
import com.zalsavo.gojira.rules.RulesFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class refreshes the rules using the rules file URL on the Service. If
 * there is an updated rules file on the server it is downloaded and updated in
 * the Proximity Engine.
 */
public class RulesUpdater implements ProfileStore {

    static {
        ProximityPreferences.createLogger(RulesUpdater.class.getName());
    }
	
    private static final Logger log =  ProximityPreferences.createLogger(RulesUpdater.class.getName());

	private final RulesFileManager ruleLoader;
	private final RulesFetcher fetcher;
	private final Context context;
	private final UrlBuilder config;
	private final PreferencesStore ruleStore;

    /**
     * Creates a new RulesUpdater.
     * @param context the Android context to open streams for file I/O
     * @param ruleLoader used to load the new rules.
     * @param fetcher used to download the new rules.
     * @param builder the config.
     * @param ruleStore persistent store for rules info (version/ETag).
     */
	public RulesUpdater(Context context, RulesFileManager ruleLoader,
                        RulesFetcher fetcher, UrlBuilder builder,
                        PreferencesStore ruleStore) {
		this.context = context;
		this.ruleLoader = ruleLoader;
		this.fetcher = fetcher;
		this.config = builder;
		this.ruleStore = ruleStore;
	}

    /**
     * Checks the rules file URL on the server for a new rules file
     */
	@Override
    public final void update() {
		String url = this.config.buildParentUrl("rules") + "?platform=android";
		// This value must be non-null, because equals is later called on it to compare with the
		// fetched ETag.
		String etag = this.ruleStore.getRulesVersion();
		String newEtag;
		
		try {
			// The download goes to a private temp file and is moved into place only after a new
			// ETag is seen.
			FileOutputStream outputStream = this.openTempStream("tempdownloadrules");
			try{
				// Since fetch returns the old ETag when the server sends none, an equal or empty
				// result means the rules are unchanged.
				newEtag = this.fetcher.fetch(url, etag, outputStream);

	            // if we received a new ETag, install the new rules and save it
	            if (newEtag != null && !"".equals(newEtag) && !etag.equals(newEtag)) {

	            	String outputfile = this.ruleStore.getExternalFilename();
	                // With no stored filename, opening "externalrule" creates the file in the
	                // app's files directory, so that getFileStreamPath resolves to an existing
	                // path.
	                if (outputfile == null) {
	                    this.openTempStream("externalrule").close();
	                    outputfile = this.context.getFileStreamPath("externalrule").getAbsolutePath();
	                }

					//the current rules json is kept aside so that it can be
					//restored if the downloaded rules are rejected
					
					//Step 1: save the rules json to another file
					String realFileName = outputfile.substring(outputfile.lastIndexOf("/") + 1, outputfile.length());
					// renameFile works on bare names in the files directory, so only the last path
					// segment is used, e.g. "/data/x/files/rules.json" gives "rules.json".
					renameFile(realFileName, "orginalrenamedrules");

					//Step 2: move the downloaded rules json into place
					renameFile("tempdownloadrules", realFileName);
	                // The version is saved only after the loader accepts the file, so rejected
	                // rules keep the old ETag and are fetched again next time.
	                try {
						//step 3: try to set the downloaded rules json 
						this.ruleLoader.setExternalRulesFile(outputfile);
						//Step 4: if successful, delete the original json file 
						//we renamed previously in step 1
						this.context.getFileStreamPath("orginalrenamedrules").delete();
						//Step 5: update the new version in the preference
						this.ruleStore.setRulesVersion(newEtag);
					} catch (InvalidRuleException e) {
						log.warn("Received invalid rules from server. Reverting back to old rules file", e);
				        // The rejected download is deleted first so that the original file can be
				        // renamed back onto its name.
				        this.context.getFileStreamPath(realFileName).delete();
						renameFile("orginalrenamedrules", realFileName);
					} 
				} else {
	                // With no new ETag, the temp download is discarded and the current rules stay
	                // in place.
	                this.context.getFileStreamPath("tempdownloadrules").delete();
	            }
			} finally {
				// For a 200 response fetch has already closed this stream. Closing a
				// FileOutputStream a second time has no effect.
				outputStream.close();
			}
		} catch (IOException e) {
			// Download and file errors are only logged; the installed rules and the stored version
			// are left as they were.
			log.warn("Failed to download rules file", e);
		}
	}	

	/**
	 * Rename the file name by using new name
	 * 
	 * @param oldfilname the current name of the file
	 * @param filename the new name of the file
	 */
	private void renameFile(String oldfilname, String filename) {
		File oldFile = this.context.getFileStreamPath(oldfilname);
		File newFile = this.context.getFileStreamPath(filename);
		oldFile.renameTo(newFile);
	}

	/**
	 * Open a temp file for saving the downloaded rules
	 * @param fileName the name of the file to open
	 * @return the stream
	 * @throws FileNotFoundException if the file could not be opened
	 */
	private FileOutputStream openTempStream(String fileName) throws FileNotFoundException {
		// MODE_PRIVATE truncates any existing file of this name and keeps it readable only by
		// this app.
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}
}
