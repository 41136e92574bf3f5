package com.obvizo.v2.core.common.repository;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps repository data objects by key (a section cache id, a product id...), so that every
 * screen asking for the same key shares the same LiveData.
 */
public abstract class RepositoryDataManager {

    /**
     * A plain HashMap, so every access goes through the synchronized methods. Nothing here removes
     * entries; storing a second object under the same key replaces the first.
     */
    private final Map<String, AbsBaseRepositoryData> mRepositories = new HashMap<>();

    /**
     * Returns null when no repository data was stored under this key.
     */
    public synchronized AbsBaseRepositoryData getRepositoryData(String key) {
        return mRepositories.get(key);
    }

    protected synchronized void setRepositoryData(String key, AbsBaseRepositoryData repositoryData) {
        mRepositories.put(key, repositoryData);
    }
}
