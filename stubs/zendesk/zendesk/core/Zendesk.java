// Stand-in for the Zendesk Support SDK (zendesk.core): holds the identity set by the app.
package zendesk.core;

/**
 * Zendesk core singleton: keeps the current {@link Identity}.
 */
public enum Zendesk {
    INSTANCE;

    private Identity mIdentity;

    public synchronized void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    /**
     * @return the identity last set, or null
     */
    public synchronized Identity getIdentity() {
        return mIdentity;
    }
}
