/*
 * Records device location fixes to a private app file and keeps that file bounded in time.
 * Observers are notified with msg_LocationFixReceived after each accepted fix and with
 * msg_LocationFileFixPurged after each purge. Fixes arrive through locationListener, which drops
 * fixes closer together than fixInterval minus fixPad and appends the rest as LocationSerialHelper
 * records. A recurring truncateTask rewrites the file without fixes older than fileTimeWindow,
 * using oldestFixTime to skip work when nothing is old enough. init creates the location manager
 * and fills the settings map, so setConfig and start depend on it having run.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationFactory;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationManager;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PositionLogger extends Observable implements DenaliContextEnginePlugin {
    public static final com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(PositionLogger.class.getName());

	public final static String POSITION_LOG_FILE_PATH = "vupositionlog";
	
    // private members
    private Context ctx;
    /**
     * Null until init; start and stop do nothing while it is null.
     */
    private LocationManager locationManager;
    /**
     * True between start and stop; the setters use it to decide whether to restart updates or the
     * truncate task.
     */
    private boolean running = false;
    /**
     * Time in ms of the first fix in the file, or -1 when unknown. Truncation only does work when
     * this is positive and older than the window.
     */
    private long oldestFixTime = -1;
    /**
     * Time of the last accepted fix, used for throttling; -1 until the first fix arrives.
     */
    private long lastFixTime = -1;

    // public messages
    public final static String msg_LocationFixReceived = "LocationFixReceived";
    public final static String msg_LocationFileFixPurged = "LocationFileFixPurged";
    
    // accessors for integrated settable parameters
    interface ValueAccessor { void setValue(long value); long getValue(); };

    /*
     * removes fixes older than the file time window from the position log
     */
    private final DenaliContextEngineRecurringTask truncateTask = new DenaliContextEngineRecurringTask() {

		@Override
		public final boolean Run() {
            // Example: with the 30-day window of 2,592,000,000 ms, a fix stamped 31 days ago falls
            // below minTime and is dropped, while a fix from yesterday is copied.
            long minTime = System.currentTimeMillis() - fileTimeWindow.getValue();
            if (oldestFixTime > 0 && oldestFixTime < minTime) {
                DataOutputStream dos = null;
                PositionLogReader.PositionLocationFromFile locations = null;
                try {
                    // write a temporary file containing only the most recent records 
                    FileOutputStream fos = (FileOutputStream) openFile(ctx, POSITION_LOG_FILE_PATH + ".tmp", false, false);
                    dos = new DataOutputStream(new BufferedOutputStream(fos));
        	        // The reader starts at the first record of the live file, which is replaced
        	        // only after the temp file is complete.
        	        locations = PositionLogReader.getLocations(ctx);
        	        // If no record is kept, oldestFixTime becomes -1 until the next accepted fix sets it.
        	        long keptOldestFixTime = -1; // becomes the time of the first fix that is kept
        	        while (locations.hasNext()) {
        	            PositionLocation l = locations.next();
        	            if (l.location().getTime() >= minTime) {
        	                if (keptOldestFixTime == -1)
        	                    keptOldestFixTime = l.location().getTime();
        	                (new LocationSerialHelper(l)).writeData(dos);
        	            }
        	        }
        	        locations.close();
        	        dos.flush();
        	        dos.close();
        	        // The temp file is copied over the live log rather than renamed. It is deleted
        	        // only if the copy succeeds, since an exception skips the remaining steps.
        	        copyFile(ctx, POSITION_LOG_FILE_PATH + ".tmp", POSITION_LOG_FILE_PATH);
        	        oldestFixTime = keptOldestFixTime;
        	        ctx.deleteFile(POSITION_LOG_FILE_PATH + ".tmp");
        	        setChanged(); notifyObservers(msg_LocationFileFixPurged);
                }
                // A failed purge keeps oldestFixTime and is retried after the retry delay.
                catch (FileNotFoundException e)
                { return false; }
                catch (IOException e)
                { return false; }
                finally {
                    // The reader's close is a no-op when it was already closed in the try.
                    if (locations != null) locations.close();
                    if (dos != null) try { dos.close(); } catch (IOException e) { }
                }
            }
            return true; // restart every time its called
	    } 
	}; 

  	private static Closeable openFile(Context ctx, String filename, boolean forRead, boolean append) throws FileNotFoundException {
        if (forRead)   
            return ctx.openFileInput(filename);
        else
            return ctx.openFileOutput(filename, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
    }
  	
	/*
	 * interval between requested location fixes; restarts location updates when changed while running
	 */
    private final ValueAccessor fixInterval = new ValueAccessor() {
        private long value = 1800000; // 30 minutes
        @Override public final long getValue() { return value; }
        @Override public final void setValue(long value) {
            // Only a real change acts. While running, updates are removed and requested again so
            // the new interval reaches the location manager.
            if (this.value != value) {
                this.value = value;
                // apply this change without stopping and redeploying...
                if (running) {
                    stopLocationUpdates();
                    startLocationUpdates();
                }
            }
        }
    };
	/*
	 * age beyond which fixes are purged from the log file; truncates the log when changed
	 */
    private final ValueAccessor fileTimeWindow = new ValueAccessor() {
        private long value = 2592000000L; // 30 days
        @Override public final long getValue() { return value; }
        @Override public final void setValue(long value) { 
            // Any change runs the truncate task directly. Before init, ctx is null, but the run
            // leaves early because oldestFixTime is still -1.
            if (this.value != value) {
                this.value = value;
                // apply this change without stopping and redeploying...
                truncateTask.Run();
            }
        }
    };
    
	/*
	 * pad subtracted from the fix interval when deciding whether to skip a fix
	 */
    private final ValueAccessor fixPad = new ValueAccessor() {
        // Subtracted from fixInterval in the throttle, so a positive pad accepts fixes slightly
        // early.
        private long value = 0; // no pad
        @Override public final long getValue() { return value; }
        @Override public final void setValue(long value) {
            if (this.value != value) {
                this.value = value;
            }
        }
    };
 
    /*
     * run time parameter of the log truncation task
     */
    private final ValueAccessor truncateRunTime = new ValueAccessor() {
        @Override public final long getValue() { return truncateTask._taskRunTimeParam; }
        @Override public final void setValue(long value) {
            // While running, the task is stopped and started again so the new run time parameter
            // takes effect.
            if (truncateTask._taskRunTimeParam != value) {
            	truncateTask._taskRunTimeParam = value;
                if (running) {
                	truncateTask.Stop();
                	truncateTask.Start(); 
                }
            }
        }
    };

	/*
	 * interval in milliseconds between runs of the log truncation task
	 */
    private final ValueAccessor truncateInterval = new ValueAccessor() {
        @Override public final long getValue() { return truncateTask._taskRunIntervalMS; }
        @Override public final void setValue(long value) {
            if (truncateTask._taskRunIntervalMS != value) {
            	truncateTask._taskRunIntervalMS = value;
                if (running) {
                	truncateTask.Stop();
                	truncateTask.Start(); 
                }
            }
        }
    };
    
    // default constructor
    public PositionLogger() {
        // These are 30 minutes (1,800,000 ms) and 30 days (2,592,000,000 ms); the long literals
        // keep the second product from overflowing int.
        this(1000*60*30, 1000L*60L*60L*24L*30L);
    }

    public PositionLogger(long fixInterval, long fileTimeWindow) {
        // Values equal to the field defaults change nothing. Other values go through the setters
        // while running is still false, so no updates are requested yet.
        this.fixInterval.setValue(fixInterval);
        this.fileTimeWindow.setValue(fileTimeWindow);
        
        truncateTask._taskRunTimeParam = 0;
        // 86,400,000 ms between truncation runs unless LogTruncateIntervalMS overrides it.
        truncateTask._taskRunIntervalMS = 1000l*60*60*24;  // 1 day
    }
    
    @Override
    protected void finalize() {
        this.stop();
    }
    
	// location update control
    private void startLocationUpdates() {locationManager.requestUpdates(locationListener, fixInterval.getValue());}
    private void stopLocationUpdates() {locationManager.removeUpdates(locationListener);}
    
    @Override
	public void init(Context ctx, DenaliDBAdapter dbAdapter) {
		locationManager = LocationFactory.theLocationFactory().createLocationManager();
		this.ctx = ctx;

        // Settings are registered here rather than in the constructor, so setConfig called before
        // init finds an empty map.
        settings.put("fixMS", fixInterval);
        settings.put("fileTimeWindow", fileTimeWindow);
        settings.put("fixPadMS", fixPad);
        settings.put("LogTruncateRunTimeMS", truncateRunTime);
        settings.put("LogTruncateIntervalMS", truncateInterval);
        
        // compute oldest fix
        PositionLogReader.PositionLocationFromFile locations = PositionLogReader.getLocations(this.ctx);
        // Only the first record is read, and it is taken as the oldest fix. oldestFixTime stays -1
        // for an empty or missing file.
        if (locations.hasNext()) {
            PositionLocation pl = locations.next();
            oldestFixTime = pl.location().getTime();
        }
        locations.close();

	}
	
	@Override
	public void start() {
		// start location updates and log truncation if not already running
		if (!running && (locationManager != null)) {
            startLocationUpdates();
            truncateTask.Run(); // run it once immediately
            truncateTask.Start();
		    running = true;
		}
	}
	
    @Override
    public void stop() {
        // stop location updates and log truncation if running
        if (running && (locationManager != null)) {
            stopLocationUpdates();
        	truncateTask.Stop();
            running = false;
        }
    }
    
    /**
     * Reopening the log in MODE_PRIVATE without append leaves it empty. oldestFixTime and
     * lastFixTime keep their values, and open or close failures are ignored.
     */
    public void purge() {
	    FileOutputStream fos;
        try {
            fos = (FileOutputStream) openFile(ctx, POSITION_LOG_FILE_PATH, false, false);
    	    fos.close();
        }
        catch (FileNotFoundException e)
        { }
        catch (IOException e)
        { }            
    }

	@Override
	public void setConfig(String[][] config) {
        for (String[] setting: config) {
            String param = setting[0].trim();
            
            // A key missing from settings makes get return null and this line throw. Values are
            // parsed as long, so the 30-day window of 2,592,000,000 ms fits.
            settings.get(param).setValue(Long.valueOf(setting[1].trim()).longValue());
        }
	}

	@Override
	public long process() {
    	// Delegates to the truncate task and returns its result.
    	return truncateTask.ProcessTask();
	}
	
	private final LocationListener locationListener = new LocationListener(){
	    @Override
		public final void onLocationChanged(Location location) {
	        // skip if we have received a fix within the last fixTime
	        if (lastFixTime > 0) {
	            // Example: with an interval of 1,800,000 and a pad of 300,000, any fix earlier
	            // than lastFixTime + 1,500,000 ms is dropped.
	            if (lastFixTime + (fixInterval.getValue() - fixPad.getValue()) > location.getTime())
	                return;
	        }
	        lastFixTime = location.getTime();
	        // Setting oldestFixTime here gives truncation a start time once the file has content.
	        if (oldestFixTime == -1)
	            oldestFixTime = location.getTime();
	        PositionLocation l = new PositionLocation(location);
              try {
 
                LocationSerialHelper lh = new LocationSerialHelper(l);
                
                // Append mode adds the record after the existing ones; the file is opened and
                // closed for every fix.
                FileOutputStream fos = (FileOutputStream) openFile(ctx, POSITION_LOG_FILE_PATH, false, true);
 
        	    BufferedOutputStream bos = new BufferedOutputStream(fos);
         	    DataOutputStream dos = new DataOutputStream(bos);
                 
                try {
                    lh.writeData(dos);
                    dos.flush();
                } finally {
                    dos.close();
                }
            }
            catch (IOException e)
            { }
          // Observers are notified even when writing failed, because the IOException is swallowed
          // above.
          setChanged(); notifyObservers(msg_LocationFixReceived);
	    }
	};    

    // settable configuration values
	private final Map<String,ValueAccessor> settings = new HashMap<String,ValueAccessor>();

	/**
	 * Copies by channel transfer from offset 0 for the source's full size into a destination
	 * opened without append, so the destination is overwritten. Errors reach the caller after
	 * whichever channels were opened are closed.
	 */
	public static void copyFile(Context ctx, String sourceFile, String destFile) throws IOException {
	    FileInputStream fis = (FileInputStream) openFile(ctx, sourceFile, true, false);
	    FileChannel source = fis.getChannel();
	    FileChannel destination = null;
	    try {
	        destination = ((FileOutputStream) openFile(ctx, destFile, false, false)).getChannel();
	        source.transferTo(0, source.size(), destination);
	    }
	    catch (IOException e) {
	        throw e;
	    }
	    finally {
	        if(source != null) {
	            source.close();
	        }
	        if(destination != null) {
	            destination.close();
	        }
	    }
	}
}
