// Stand-in for SuperbWarfare's DefaultGunData: a gun's JSON definition.
package com.atsuishio.superbwarfare.data.gun;

import com.atsuishio.superbwarfare.data.IDBasedData;
import com.google.gson.annotations.SerializedName;

public class DefaultGunData implements IDBasedData<DefaultGunData> {
    @SerializedName("Id")
    private String id = "";
    @SerializedName("Damage")
    public float damage = 5.0F;
    @SerializedName("Velocity")
    public double velocity = 10.0;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
