// Stand-in for SuperbWarfare's DestroyInfo: what happens when a vehicle is destroyed.
package com.atsuishio.superbwarfare.data.vehicle.subdata;

import com.google.gson.annotations.SerializedName;

public class DestroyInfo {
    @SerializedName("ExplodePassengers")
    private boolean explodePassengers = true;
    @SerializedName("CrashPassengers")
    private boolean crashPassengers = true;
    @SerializedName("ExplosionRadius")
    private float explosionRadius = 4.0F;
    @SerializedName("ExplosionDamage")
    private float explosionDamage = 20.0F;
    @SerializedName("ExplodeBlocks")
    private boolean explodeBlocks = false;

    public boolean getExplodePassengers() {
        return explodePassengers;
    }

    public boolean getCrashPassengers() {
        return crashPassengers;
    }

    public float getExplosionRadius() {
        return explosionRadius;
    }

    public float getExplosionDamage() {
        return explosionDamage;
    }

    public boolean getExplodeBlocks() {
        return explodeBlocks;
    }
}
