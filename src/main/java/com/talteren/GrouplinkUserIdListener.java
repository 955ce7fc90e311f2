package com.talteren;

public interface GrouplinkUserIdListener {
    void onUserIdReceived(Long userId);
}
