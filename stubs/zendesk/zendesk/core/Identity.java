// Stand-in for the Zendesk Support SDK (zendesk.core): the identity the SDK talks to Zendesk as.
package zendesk.core;

/**
 * The user the Zendesk screens act for.
 */
public interface Identity {
}
