// Stand-in for the Zendesk Support SDK (zendesk.support.request): the new-request screen and its configuration.
package zendesk.support.request;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.SupportActivity;

/**
 * New request screen; its {@link Builder} also makes the request configuration (tags) other Support
 * screens are opened with.
 */
public class RequestActivity extends SupportActivity {

    /**
     * @return a builder of the request configuration
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String getScreenTitle() {
        return "Contact us";
    }

    /**
     * Request configuration: the tags put on new requests.
     */
    public static class RequestUiConfig implements Configuration {

        private final ArrayList<String> mTags;

        RequestUiConfig(List<String> tags) {
            mTags = new ArrayList<>(tags);
        }

        @NonNull
        @Override
        public String toString() {
            return "Tags: " + String.join(", ", mTags);
        }
    }

    /**
     * Builds a {@link RequestUiConfig}.
     */
    public static class Builder {

        private final List<String> mTags = new ArrayList<>();

        public Builder withTags(String... tags) {
            mTags.addAll(Arrays.asList(tags));
            return this;
        }

        public Configuration config() {
            return new RequestUiConfig(mTags);
        }
    }
}
