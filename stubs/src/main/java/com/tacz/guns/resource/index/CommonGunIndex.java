// Stand-in for TaCZ's CommonGunIndex: a gun pack entry's type.
package com.tacz.guns.resource.index;

public record CommonGunIndex(String getType) {}
