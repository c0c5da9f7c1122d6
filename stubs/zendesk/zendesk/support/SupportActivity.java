// Stand-in for the Zendesk Support SDK (zendesk.support): common base of the stand-in Support screens.
package zendesk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.configurations.Configuration;
import zendesk.core.Zendesk;

/**
 * A plain screen that shows its title, the identity Support was initialised with and the
 * configurations it was opened with, in one text view built in code.
 */
public abstract class SupportActivity extends Activity {

    /** Intent extra holding the {@link Configuration}s as an ArrayList. */
    public static final String EXTRA_CONFIGURATIONS = "zendesk.support.EXTRA_CONFIGURATIONS";

    /**
     * Opens the given screen with the configurations.
     */
    protected static void show(Context context, Class<? extends SupportActivity> screen, Configuration... configurations) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_CONFIGURATIONS, new ArrayList<>(Arrays.asList(configurations)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return the title shown on the first line
     */
    protected abstract String getScreenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getScreenTitle());

        StringBuilder text = new StringBuilder(getScreenTitle());
        Zendesk zendesk = Support.INSTANCE.getZendesk();
        if (zendesk != null && zendesk.getIdentity() != null) {
            text.append("\nIdentity: ").append(zendesk.getIdentity());
        }
        Object configurations = getIntent().getSerializableExtra(EXTRA_CONFIGURATIONS);
        if (configurations instanceof ArrayList) {
            for (Object configuration : (ArrayList<?>) configurations) {
                text.append('\n').append(configuration);
            }
        }

        TextView textView = new TextView(this);
        textView.setId(android.R.id.text1);
        textView.setText(text);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
