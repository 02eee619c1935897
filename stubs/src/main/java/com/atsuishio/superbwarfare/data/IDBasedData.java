// Stand-in for SuperbWarfare's IDBasedData: data that carries its own id.
package com.atsuishio.superbwarfare.data;

public interface IDBasedData<T> {
    String getId();

    void setId(String id);
}
