// Stand-in for TaCZ's gun data: the values the modifiers start from.
package com.tacz.guns.resource.pojo.data.gun;

public record GunData(float armorIgnore, float headShotMultiplier) {}
