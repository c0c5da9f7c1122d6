// Stand-in for the Localytics Android SDK (com.localytics.androidx): the customer record the app builds.
package com.localytics.androidx;

/**
 * Customer identity handed to {@link Localytics} when a login, registration or logout is tagged.
 */
public class Customer {

    private final String mCustomerId;
    private final String mEmailAddress;
    private final String mFirstName;

    private Customer(Builder builder) {
        mCustomerId = builder.mCustomerId;
        mEmailAddress = builder.mEmailAddress;
        mFirstName = builder.mFirstName;
    }

    /**
     * @return the customer id given to the builder
     */
    public String getCustomerId() {
        return mCustomerId;
    }

    /**
     * @return the e-mail address given to the builder
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @return the first name given to the builder
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Builds a {@link Customer}.
     */
    public static class Builder {

        private String mCustomerId;
        private String mEmailAddress;
        private String mFirstName;

        public Builder() {
        }

        public Builder setCustomerId(String customerId) {
            mCustomerId = customerId;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            mEmailAddress = emailAddress;
            return this;
        }

        public Builder setFirstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
