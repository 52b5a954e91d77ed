package com.pellevex.decimator.model.types;

/**
 * The SessionId class represents a session id that uniquely identifies a user
 * session.
 */
public class SessionId extends IntWrapper {
    /**
     * Value -1 stands for no session.
     */
    public static final SessionId DEFAULT = new SessionId(-1);

    public SessionId(SessionId other) {
        super(other.getValue());
    }

    public SessionId(int value) {
        super(value);
    }

}
