// Stand-in for the Zendesk Support SDK (zendesk.support.guide): the Help Center screen.
package zendesk.support.guide;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportActivity;

/**
 * Help Center screen: shows the configurations it was opened with.
 */
public class HelpCenterActivity extends SupportActivity {

    /**
     * @return a builder that opens this screen
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected String getScreenTitle() {
        return "Help Center";
    }

    /**
     * Opens {@link HelpCenterActivity}.
     */
    public static class Builder {

        public void show(Context context, Configuration... configurations) {
            SupportActivity.show(context, HelpCenterActivity.class, configurations);
        }
    }
}
