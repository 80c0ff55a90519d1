/*
 * Calls each registered listener with the manager, then calls endDispatch after the loop.
 */
package com.zalsavo.gojira.profile;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.service.util.ListenerList;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class ProfileChangeListenerList extends ListenerList<ProfileManager.ProfileChangeListener> {
	private static final Logger logger = ProximityPreferences.createLogger(ProfileChangeListenerList.class.getName());
	
	public final void dispatch(ProfileManager profileManager)
	{
		for (ProfileManager.ProfileChangeListener l : this)
		{
			try
			{
				l.onProfileChanged(profileManager);
			}
			catch (Exception e)
			{
				// An exception from one listener is logged and the loop continues, so the
				// remaining listeners are still notified.
				logger.warn("RuleRunnerListener failed - continuing", e);
			}
		}
		endDispatch();
	}
}
