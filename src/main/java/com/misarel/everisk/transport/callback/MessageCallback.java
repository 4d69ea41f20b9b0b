package com.misarel.everisk.transport.callback;

import com.misarel.everisk.checkers.CheckerMsg;

public interface MessageCallback {
    void onSuccess(CheckerMsg checkerMsg);

    void onFailure(CheckerMsg checkerMsg);
}
