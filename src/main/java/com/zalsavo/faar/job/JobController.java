package com.zalsavo.faar.job;

/**
 * Control over the scheduled background jobs.
 */
public interface JobController {

    void reset();

    void pausePush();
}
