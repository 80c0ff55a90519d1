package com.zalsavo.faar.service.ppoi;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.VUInferenceEngine;

/**
 * Runs on the context engine's thread: recomputes the places (clusters and visits) from the
 * logged positions, so the next fetch sends current private POIs.
 */
public class PpoiRefreshTask implements Runnable {
    private final DenaliContextEngineService service;

    public PpoiRefreshTask(DenaliContextEngineService service) {
        this.service = service;
    }

    @Override
    public void run() {
        VUInferenceEngine engine = (VUInferenceEngine) service.getPlugin(
                "com.qualcomm.denali.contextEngineService.VUInferenceEngine");
        if (engine != null) {
            engine.Run();
        }
    }
}
