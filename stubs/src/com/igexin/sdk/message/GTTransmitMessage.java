/* Stand-in for the Getui push SDK (not served by any registry): a pass-through message. */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String taskId;
    private final String clientId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String clientId, byte[] payload) {
        this.taskId = taskId;
        this.clientId = clientId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
