// Stand-in for the Zendesk Support SDK (zendesk.support.requestlist): the list of the user's requests (tickets).
package zendesk.support.requestlist;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportActivity;

/**
 * Request list screen: shows the configurations it was opened with.
 */
public class RequestListActivity extends SupportActivity {

    /**
     * @return a builder that opens this screen
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String getScreenTitle() {
        return "My requests";
    }

    /**
     * Opens {@link RequestListActivity}.
     */
    public static class Builder {

        public void show(Context context, Configuration... configurations) {
            SupportActivity.show(context, RequestListActivity.class, configurations);
        }
    }
}
