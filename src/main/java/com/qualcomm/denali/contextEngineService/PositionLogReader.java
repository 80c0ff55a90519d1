/*
 * Reads the position log file back as a sequence of PositionLocation values. getLocations opens
 * the file through the Context. The iterator then decodes one LocationSerialHelper record per step
 * and holds it in nextLH until next hands it out. A missing file, end of file or a read error ends
 * iteration and closes the stream; callers that stop early should call close themselves.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class PositionLogReader {
    public static final com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(PositionLogReader.class.getName());

    // iterator over the locations stored in the position log file
	public static class PositionLocationFromFile implements Iterator<PositionLocation> {     
	
	    private Context ctx;
	    /**
	     * Null when the file could not be opened or after close, in which case hasNext reports
	     * false.
	     */
	    private DataInputStream dis = null;
	    private LocationSerialHelper nextLH = null;
	    
	    /**
	     * When reading, the append flag is ignored; when writing, append selects MODE_APPEND and
	     * otherwise MODE_PRIVATE.
	     */
	    public Closeable openFile(String filename, boolean forRead, boolean append) throws FileNotFoundException {
	        if (forRead)   
	            return ctx.openFileInput(filename);
	        else
	            return ctx.openFileOutput(filename, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
	    }
	    	    
	    public PositionLocationFromFile(Context ctx) {
	        this.ctx = ctx;
            try {
        	    // A missing file is not an error: the catch leaves dis null, which gives an empty
        	    // iterator.
        	    FileInputStream fis = (FileInputStream) openFile(PositionLogger.POSITION_LOG_FILE_PATH, true, true);
    	        BufferedInputStream in = new BufferedInputStream(fis);
    	        dis = new DataInputStream(in);
	        }
   	        catch (FileNotFoundException e)
    	        { }
    	}
	    
    	// make sure we close the input file
	    @Override
	    protected void finalize() {
	        this.close();
	    }
	    
        @Override 
	    public boolean hasNext() {     
            // One record is read ahead and held in nextLH, so repeated hasNext calls do not
            // consume records. Reaching end of file or a read error closes the stream.
            if ((null == nextLH) && (null != dis)) {
        	    try {
        	        nextLH = new LocationSerialHelper();
        	        nextLH.readData(dis);
	            }
        	    catch (EOFException e) {
        	        nextLH = null;
        	        close();
        	    }
        	    catch (IOException e) {
        	        nextLH = null;
        	        close();
        	    }
            }
        	return (nextLH != null);}

        @Override
	    public PositionLocation next() {
        	PositionLocation pl = null;
    	    // Returns null instead of throwing when no record remains.
    	    if (this.hasNext()) {
    	        pl = nextLH.location();
    	        nextLH = null;
    	    }
    	    
    	    return pl;
        }

        @Override
	    public void remove() {}
	    
        /**
         * Nulling dis turns repeated close calls into no-ops and stops any further reads.
         */
        public void close() {
            if (null != dis) {
                try { dis.close(); } 
                catch (IOException e)
                { }
                dis = null;
            }
        }
	}
	
	/**
	 * Each call opens a fresh stream positioned at the file's first record.
	 */
	public static PositionLocationFromFile getLocations(Context ctx) {return new PositionLocationFromFile(ctx);}
}
