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
    private final JobScheduler notifier;

    /**
     * Creates a new instance.
     * @param senderStore the persistent storage.
     * @param notifier the class used to notify the client code of the receiving.
     */
    public SenderRegistrar (FaarPreferences senderStore, JobScheduler notifier) {
        this.senderStore = senderStore;
        this.notifier = notifier;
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
    	
        this.notifier.startJobs();
    }
}
