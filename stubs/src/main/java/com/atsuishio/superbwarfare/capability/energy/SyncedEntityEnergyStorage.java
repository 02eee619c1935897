// Stand-in for SuperbWarfare's SyncedEntityEnergyStorage: a vehicle's energy with its limits.
package com.atsuishio.superbwarfare.capability.energy;

/**
 * Only the limits are kept here, with no stored amount and no receive or extract, unlike
 * NeoForge's EnergyStorage, which tracks and moves energy.
 */
public class SyncedEntityEnergyStorage {
    private int capacity;
    private int maxReceive;
    private int maxExtract;

    public SyncedEntityEnergyStorage(int capacity) {
        this.capacity = capacity;
        this.maxReceive = capacity;
        this.maxExtract = capacity;
    }

    public int getMaxEnergyStored() {
        return capacity;
    }

    public int getMaxReceive() {
        return maxReceive;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setMaxReceive(int maxReceive) {
        this.maxReceive = maxReceive;
    }

    public void setMaxExtract(int maxExtract) {
        this.maxExtract = maxExtract;
    }
}
