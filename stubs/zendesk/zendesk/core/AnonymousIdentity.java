// Stand-in for the Zendesk Support SDK (zendesk.core): an identity known by name and e-mail only.
package zendesk.core;

import androidx.annotation.NonNull;

/**
 * Identity made of an optional name and e-mail address.
 */
public class AnonymousIdentity implements Identity {

    private final String mName;
    private final String mEmail;

    private AnonymousIdentity(String name, String email) {
        mName = name;
        mEmail = email;
    }

    @NonNull
    @Override
    public String toString() {
        return "name: " + mName + ", email: " + mEmail;
    }

    /**
     * Builds an {@link AnonymousIdentity}; each setter changes this builder.
     */
    public static class Builder {

        private String mName;
        private String mEmail;

        public Builder() {
        }

        public Builder withNameIdentifier(String name) {
            mName = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            mEmail = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(mName, mEmail);
        }
    }
}
