/*
 * Passes the engine to each registered profile listener, then calls endDispatch once the loop
 * ends.
 */
package com.zalsavo.gojira.profile;

import com.ralrelix.logging.Logger;
import com.fenrirel.profileengine.ProfileEngine;
import com.fenrirel.profileengine.ProfileListener;
import com.zalsavo.faar.service.util.ListenerList;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * List of listeners notified on profile updates.
 */
public class ProfileListenerList extends ListenerList<ProfileListener> {
	private static Logger logger = ProximityPreferences.createLogger(ProfileListenerList.class.getName());

	public final void dispatchProfileUpdate(ProfileEngine profileEngine)
	{
		for (ProfileListener l : this)
		{
			try
			{
				l.profileUpdated(profileEngine);
			}
			catch (Exception e)
			{
				// A throwing listener is logged and skipped, so it cannot stop delivery to the
				// listeners after it.
				logger.warn("ProfileListener failed - continuing", e);
			}
		}
		endDispatch();
	}	
}
