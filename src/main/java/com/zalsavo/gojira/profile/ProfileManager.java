/*
 * Keeps the current profile in memory and persists it, together with a separate custom-attributes
 * record, as hex ciphertext under fixed keys in the rules store, using the Android ID as the
 * passphrase. The constructor loads the stored profile. updateProfile builds a new profile from
 * the rules stream and the context service, overlays the stored custom attributes, encrypts and
 * saves it, and then notifies the listener. Custom attributes are decrypted from the store on
 * every read. setListener must be called before a successful updateProfile or any clearProfile,
 * because both call the listener directly.
 */
package com.zalsavo.gojira.profile;

import android.content.Context;
import android.provider.Settings;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;
import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.gojira.crypto.AesCipher;
import com.zalsavo.gojira.denali.DenaliConnection;
import com.zalsavo.gojira.rules.ProfileBuilder;
import com.zalsavo.gojira.rules.RulesFileManager;
import com.zalsavo.gojira.rules.context.denali.ContextServiceAdapter;
import com.zalsavo.rules.RuleFileReader;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.io.InputStream;

/** 
 * Manages loading, updating and persisting the encrypted profile and its custom attributes.
 */
public class ProfileManager {
	private static final Logger logger;
	private final Context context;


	
	
	private final DenaliConnection denaliConnection;
	private final RulesFileManager preferences;
	private Profile profile;

	private ProfileChangeListener listener;
	private ChargingState chargingState;

	static {
		ProximityPreferences.createLogger(ProfileManager.class.getName());
		logger = ProximityPreferences.createLogger(ProfileManager.class.getName());
	}

	public interface ProfileChangeListener {
		void onProfileChanged(ProfileManager profileManager);
	}
	
	public ProfileManager(Context context, RulesFileManager preferences, DenaliConnection denaliConnection){
		this.context = context;
		this.denaliConnection = denaliConnection;
		this.preferences = preferences;
		// Runs last, because loadProfile reads both the preferences and the context fields.
		this.profile = loadProfile();
	}
	
	/**
	 * Purpose: Sets the listener that requires the callback
	 * Parameter: The listener for profile changes (ProfileChangeListener)
	 * @param profileChangeListener
	 */
	public final void setListener(ProfileChangeListener profileChangeListener) {
		this.listener = profileChangeListener;
	}
	
	
	private Profile loadProfile(){
		JsonMapper mapper = JsonMapperFactory.getMapper();
		Profile serializedProfile = null;
		
		String profileStr  = this.preferences.loadValue("SerranoProfile");
		if(profileStr != null){
				try {
					// The non-deterministic cipher reads both prefixed and older values. The retry
					// differs only for older values, whose key comes from the SHA1PRNG path.
					String decryptedProfile = new AesCipher(false).decryptFromHex(getAndroidId(context), profileStr);
					serializedProfile = mapper.readValue(Profile.class, decryptedProfile);
				} catch (Exception e) {
					logger.warn("Could not parse persisted profile - retrying");
					// retry with the SHA1PRNG-based key derivation
					try 
					{
						logger.info("Retrying profile parse");
						
						String decryptedProfile = new AesCipher(true).decryptFromHex(getAndroidId(context), profileStr);
						serializedProfile = mapper.readValue(Profile.class, decryptedProfile);
						logger.info("Retry succeeded");
					}
					catch (Exception e2)
					{
						// If both attempts fail, the profile stays null and both causes are
						// logged.
						logger.warn("Could not parse persisted profile",e);
						logger.warn("Could not parse persisted profile",e2);
					}
				}
		}
		
		// Stored custom attributes replace any attributes inside the decrypted profile, but only
		// when both are present.
		CustomAttributes customAttrs = loadCustomAttributes();
		if (customAttrs != null && serializedProfile != null){
			serializedProfile.setCustomAttributes(customAttrs);
		}
		
		return serializedProfile;
	}

	public final void updateProfile(boolean visits) throws Exception{
		logger.debug("Updating profile...");

		// May block for up to five seconds, and its RuntimeException leaves updateProfile with
		// nothing changed.
		ContextServiceAdapter contextServiceAdapter = new ContextServiceAdapter(denaliConnection.awaitService());
		
		RuleFileReader rules = null;
		InputStream rulesStream  = this.preferences.openRulesStream();
		if((rulesStream) != null){
			rules = new RuleFileReader();
			rules.open(rulesStream);
		}
		else{
			// With no rules, the method returns with the stored and in-memory profile unchanged.
			logger.warn("No rules available");
		}
		
		if(rules != null){

			// chargingState is passed as is, so it is null unless setChargingState was called.
			ProfileBuilder profileBuilder = new ProfileBuilder(contextServiceAdapter, rules, this.chargingState);
			
			Profile fetchedProfile = profileBuilder.buildProfile();
			
			if(fetchedProfile == null){
				logger.info("No profile created");
				return;
			}
			
			CustomAttributes customAttr = loadCustomAttributes();
			if(customAttr != null){
				fetchedProfile.setCustomAttributes(customAttr);
			}
			
			String serializedProfile = null;
			
			try {
				serializedProfile = JsonMapperFactory.getMapper().writeValueAsString(fetchedProfile);
			} catch (Exception e) {
				logger.warn("Failed to serialize profile as a Json object",e);
			}
	
	        if(serializedProfile != null){
	        	
	        	try {
					// A fresh random salt and IV make the stored hex different on every save, even
					// for an identical profile.
					String encryptedProfile = new AesCipher(false).encryptToHex(getAndroidId(context), serializedProfile);
					this.preferences.saveValue("SerranoProfile", encryptedProfile);
	        		// The in-memory profile changes only after the save returns, so it matches
	        		// what is persisted.
	        		this.profile = fetchedProfile;

					// Inside the try, so an exception from the listener is logged as an encryption
					// failure after the profile has already been saved and set.
					this.listener.onProfileChanged(this);		
					logger.debug("Profile updated");
					
					
				} catch (Exception e) {
					logger.warn("Could not encrypt profile - Profile not persisted ",e);
				}
	        }
		}
	}
	
	
	/**
	 * Returns null when nothing is stored or the value cannot be decrypted or parsed.
	 */
	public final CustomAttributes getCustomAttributes(){
		return loadCustomAttributes();
	}
	
	private CustomAttributes loadCustomAttributes(){
		CustomAttributes serializedCustomAttrs = null;
		
		String customAttrsStr  = this.preferences.loadValue("SerranoCustom");	
		if(customAttrsStr != null){
			
			JsonMapper mapper = JsonMapperFactory.getMapper();

			try {
				// Unlike loadProfile, there is no retry with the deterministic key.
				String decryptedCustomAttrs = new AesCipher(false).decryptFromHex(getAndroidId(context), customAttrsStr);
				serializedCustomAttrs = mapper.readValue(CustomAttributes.class, decryptedCustomAttrs);
			}catch(Exception e) {
				logger.warn("Could not parse persisted custom attributes", e);
			}
		}
		
		return serializedCustomAttrs;
	}

	/**
	 * Does not touch the in-memory profile. The saved attributes are merged only at the next load
	 * or update.
	 */
	public final void saveCustomAttributes(CustomAttributes customAttributes){
		String serializedCustomAttributes = null;
		
		try {
			serializedCustomAttributes = JsonMapperFactory.getMapper().writeValueAsString(customAttributes);
		} catch (Exception e) {
			logger.warn("Failed to serialize custom attributes profile as a Json object",e);
		}
		
	    if(serializedCustomAttributes != null){
	    	
	    	try {
	    		String encryptedCustomAttributes = new AesCipher(false).encryptToHex(getAndroidId(context), serializedCustomAttributes);
				
	    		// Overwrites the record under its own key, which clearProfile leaves in place.
	    		this.preferences.saveValue("SerranoCustom", encryptedCustomAttributes);
	    		logger.debug("Custom attributes updated");
			} catch (Exception e) {
				logger.warn("Could not process custom attributes - not persisted ",e);
			}
	    }	    
	}

	public final Profile getProfile() 
	{
		return profile;
	}

	/**
	 * Sets the reference to the imported thing that reports whether the device is charging  
	 * @param chargingState Imported entity that reports the status
	 */
	public final void setChargingState(ChargingState chargingState) {
		this.chargingState = chargingState;
	}

    /**
     * Removes the encrypted profile from the store and sets profile to null.
     */
	public final void clearProfile() {
		profile = null;
		preferences.removeValue("SerranoProfile");
		// The listener is told about the cleared profile, and getProfile now returns null.
		listener.onProfileChanged(this);
	}
	
    /**
     * This value is the passphrase for every stored record, so values saved under a different ID
     * fail to decrypt or parse and load as null.
     */
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
