package com.zalsavo.gojira.denali.location;

import com.ralrelix.logging.Logger;
import com.zalsavo.faar.service.location.LocationEvent;
import com.zalsavo.faar.service.location.sensors.CurrentLocationSensor;
import com.zalsavo.faar.service.util.ListenerList;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;

/**
 * Forwards location events from the location processor to Denali location listeners.
 */
public class LocationForwarder extends ListenerList<LocationListener> implements com.zalsavo.faar.service.location.LocationListener 
{ 
	private static Logger logger = ProximityPreferences.createLogger(LocationForwarder.class.getName());
	

	private CurrentLocationSensor processor;

	@SuppressWarnings("deprecation")
	private void dispatch(Location location)
	{
		for (LocationListener l : this)
		{
			try
			{
				l.onLocationChanged(location);
			}
			catch (Exception e)
			{
				logger.warn("LocationListener failed - continuing", e);
			}
		}
		endDispatch();
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onLocation(LocationEvent faar)
	{
		LocationAndroidImpl denali = new LocationAndroidImpl(faar.getProvider() + "-faar");
		denali.setLatitude(faar.getLatitude());
		denali.setLongitude(faar.getLongitude());
		denali.setAccuracy(faar.getAccuracy());
		denali.setTime(faar.getTime());
		dispatch(denali);
	}
	
	@Override
	public final synchronized void startListening()
	{
		if (processor != null) processor.addListener(this);
	}
	
	@Override
	public final synchronized void stopListening()
	{
		if (processor != null) processor.removeListener(this);
	}
	
	/**
	 * Attach a position processor. 
	 * 
	 * If there are listeners registered, they will be attached to the 
	 * processor if the processor is not null.
	 * 
	 * A processor may only be attached while no other processor is attached.
	 * 
	 * @param processor  the processor to attach, or null
	 */
	public final synchronized void attachProcessor(CurrentLocationSensor processor)
	{
		if (this.processor != null)
			throw new RuntimeException("Leaking listener on old processor");
		this.processor = processor;
		if ((this.processor != null)
				&& (count() > 0))
			processor.addListener(this);
	}
}
