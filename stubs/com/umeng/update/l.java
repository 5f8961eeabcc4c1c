// Stand-in for the update service's result listener (the service is not served): the name the
// app calls it by.
package com.umeng.update;

public interface l {
    /** updateStatus: 0 has update, 1 no update, 2 not on Wi-Fi, 3 time out. */
    void c(int updateStatus, UpdateResponse updateInfo);
}
