package com.misarel.everisk.transport.channel;

import com.misarel.everisk.checkers.CheckerMsg;

import java.util.List;

public interface Channel {
    String getName();

    List<String> getPaths();

    /**
     * Posts the message to the server and keeps its reply on the message.
     *
     * @return true when the server answered 200
     */
    boolean post(CheckerMsg msg);
}
