/*
 * Contract for the shared background builder: jobs come in through processProject, and it exposes
 * its queue, thread, state and hash cache.
 */
package com.renrevik.registry.eclipse.monitoring.builder;

import java.util.List;

public interface IBackgroundBuilder {

    public void processProject(AbstractBuildJob job);
    public List<AbstractBuildJob> getBuildQueue();
    public boolean isBuilding();
    public Thread getBuildThread();
    public void shutdown();
    public HashCache getHashCache();
    public boolean isMonitoring();

}
