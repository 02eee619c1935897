// Stand-in for TaCZ's attachment Modifier: adds a share of the value.
package com.tacz.guns.resource.pojo.data.attachment;

public record Modifier(float percent) {}
