package com.qualcomm.denali.contextEngineService;

import android.content.Context;

/**
 * A plugin the configuration creates by class name, then calls init, setConfig and start.
 */
public interface DenaliContextEnginePlugin {

    void init(Context context, DenaliDBAdapter dbAdapter);

    /** Pairs of {key, value} from the plugin's configuration line. */
    void setConfig(String[][] config);

    void start();

    void stop();

    /** Does the work that is due; returns the next time it is wanted (epoch ms), or less than 0 for none. */
    long process();
}
