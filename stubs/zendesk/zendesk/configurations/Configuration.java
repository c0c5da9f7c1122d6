// Stand-in for the Zendesk Support SDK (zendesk.configurations): a screen configuration passed to the Support screens.
package zendesk.configurations;

import java.io.Serializable;

/**
 * A configuration handed to a Support screen; carried in the screen's intent.
 */
public interface Configuration extends Serializable {
}
