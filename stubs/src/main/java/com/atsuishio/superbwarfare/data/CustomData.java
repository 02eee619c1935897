// Stand-in for SuperbWarfare's CustomData: the drone attachments, by item id.
package com.atsuishio.superbwarfare.data;

import java.util.HashMap;

public final class CustomData {
    public static final HashMap<String, Object> DRONE_ATTACHMENT = new HashMap<>();

    private CustomData() {}
}
