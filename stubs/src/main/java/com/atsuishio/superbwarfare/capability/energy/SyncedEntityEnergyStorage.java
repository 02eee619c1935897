// Stand-in for SuperbWarfare's SyncedEntityEnergyStorage: a vehicle's energy with its limits.
package com.atsuishio.superbwarfare.capability.energy;

public class SyncedEntityEnergyStorage {
    private int capacity;
    private int maxReceive;
    private int maxExtract;
    private int energy;

    public SyncedEntityEnergyStorage(int capacity) {
        this.capacity = capacity;
        this.maxReceive = capacity;
        this.maxExtract = capacity;
    }

    public int receiveEnergy(int amount) {
        int received = Math.min(capacity - energy, Math.min(maxReceive, amount));
        energy += received;
        return received;
    }

    public int getEnergyStored() {
        return energy;
    }

    public int getMaxEnergyStored() {
        return capacity;
    }

    public int getMaxReceive() {
        return maxReceive;
    }

    public int getMaxExtract() {
        return maxExtract;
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
