package com.netease.nimlib.sdk.auth;

/**
 * Stand-in for the NIM SDK (not served by any registry): another client on which the same account
 * is online. Client types as the app reads them: 1 Android, 2 iOS, 4 Windows, 16 web, 32 server,
 * 64 Mac.
 */
public class OnlineClient {

    private final int clientType;
    private final String customTag;

    public OnlineClient(int clientType, String customTag) {
        this.clientType = clientType;
        this.customTag = customTag;
    }

    public int getClientType() {
        return clientType;
    }

    public String getCustomTag() {
        return customTag;
    }
}
