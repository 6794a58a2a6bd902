// Stand-in for the old WeChat SDK's IWXAPI (package com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
