// Stand-in for the Umeng update SDK's listener interface. Status 0 = update available, 1 = none.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
