// Stand-in for the Zendesk Support SDK (zendesk.support.request): the request configuration that the Support screens
// are opened with. The app never opens the new-request screen itself, so this stand-in is no screen.
package zendesk.support.request;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

/**
 * Holds the {@link Builder} of the request configuration (tags) other Support screens are opened with.
 */
public class RequestActivity {

    /**
     * @return a builder of the request configuration
     */
    public static Builder builder() {
        return new Builder();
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
