// Stand-in for the WebRTC build's session description (native code not available here): holds what it is given.
package org.tkwebrtc;

public class SessionDescription {

    public enum Type { OFFER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
