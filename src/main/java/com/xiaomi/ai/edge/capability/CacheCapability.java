package com.xiaomi.ai.edge.capability;

/**
 * Cache capability mapping a query string to its saved instructions. setSize sets how many entries
 * it holds.
 */
public interface CacheCapability extends Capability {


    /**
     * query target value
     * @param Query: query statement
     */
    String loadInstructions(String Query);

    /**
     * set the size of cache
     * @param size
     */
    void setSize(int size);

    /**
     * save the target instruction
     * @param Query query string
     * @param instructions target instructions
     */
    void saveInstructions(String Query, String instructions);
}
