// Stand-in for the Umeng update SDK's UpdateResponse: the fields the app reads.
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean hasUpdate;
    public String version;
    public String updateLog;
    public String target_size;
}
