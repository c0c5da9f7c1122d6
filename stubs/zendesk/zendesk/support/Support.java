// Stand-in for the Zendesk Support SDK (zendesk.support): the Support singleton bound to a Zendesk instance.
package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Support singleton: remembers the {@link Zendesk} instance it was initialised with.
 */
public enum Support {
    INSTANCE;

    private Zendesk mZendesk;

    public synchronized void init(Zendesk zendesk) {
        mZendesk = zendesk;
    }

    /**
     * @return the Zendesk instance given to {@link #init(Zendesk)}, or null
     */
    public synchronized Zendesk getZendesk() {
        return mZendesk;
    }
}
