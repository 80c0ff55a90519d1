package com.zalsavo.faar.service.push;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.job.JobScheduler;
import com.zalsavo.faar.service.util.FaarPreferences;

/**
 * Used to register the GCM sender ID with the cloud.
 */
public class SenderRegistrar implements Registrar {

    static {
        ProximityPreferences.createLogger(SenderRegistrar.class.getName());
    }

    private final FaarPreferences senderStore;
    private final JobScheduler jobScheduler;

    /**
     * Creates a new instance.
     * @param senderStore the persistent storage.
     * @param jobScheduler the scheduler that starts the push job.
     */
    public SenderRegistrar (FaarPreferences senderStore, JobScheduler jobScheduler) {
        this.senderStore = senderStore;
        this.jobScheduler = jobScheduler;
    }
    
    @Override
    public final void registerSender(String senderId){
    	// A null sender ID is rejected before anything is stored or scheduled.
    	if (senderId == null){
    		throw new IllegalArgumentException("Sender ID cannot be null");
    	}
    	
    	// The token is stored before the job is scheduled, so it is already persisted when the job
    	// is queued.
    	this.senderStore.setPushToken(senderId);
    	
        this.jobScheduler.startJobs();
    }
}
