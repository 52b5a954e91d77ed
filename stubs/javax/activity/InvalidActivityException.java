/*
 * Stand-in for the JDK class javax.activity.InvalidActivityException, which Java 11 removed and no
 * registry serves; Trace throws it when two traces cannot be joined.
 */
package javax.activity;

/**
 * Unlike the JDK class, this stub has no constructors that take a Throwable cause.
 */
public class InvalidActivityException extends java.rmi.RemoteException {
    private static final long serialVersionUID = 1L;

    public InvalidActivityException() {
    }

    public InvalidActivityException(String message) {
        super(message);
    }
}
