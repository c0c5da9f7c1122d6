/*
 * Builds a scrolling drug monograph screen from one GenericDrug record, fetched in onStart by the
 * id that newInstance stores in the arguments. updateView empties the container and appends one
 * inflated TextView per row, section by section: names, class, indications, side effects,
 * contraindications, interactions, precautions, nursing considerations, patient teaching and
 * doses. Each section header is tagged with its title and its title is added to mSectionTitles.
 * After the rebuild those titles back the spinner, and picking one scrolls to the header with that
 * tag. A change listener is registered in onStart and removed in onStop, and it reruns updateView
 * whenever the record changes.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.Classification;
import com.qualadex.android.fdb.model.CounselingMessage;
import com.qualadex.android.fdb.model.DispensableGeneric;
import com.qualadex.android.fdb.model.DrugDiseaseContraindication;
import com.qualadex.android.fdb.model.DrugDrugInteraction;
import com.qualadex.android.fdb.model.GenericDrug;
import com.qualadex.android.fdb.model.GenericDrugRoute;
import com.qualadex.android.fdb.model.PatientEducationMonograph;
import com.qualadex.android.fdb.model.PatientEducationMonographSection;
import com.qualadex.android.fdb.model.PrecautionsGeriatric;
import com.qualadex.android.fdb.model.PrecautionsLactation;
import com.qualadex.android.fdb.model.PrecautionsPregnancy;
import com.qualadex.android.fdb.model.RealmString;
import com.qualadex.android.fdb.model.SideEffectLink;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomSpinner;

import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Listens to the section spinner and to changes on the shown GenericDrug. Both callbacks use views
 * created in onCreateView, so they rely on it having run first.
 */
public class DrugFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        RealmChangeListener<GenericDrug> {

    /**
     * Visual role of an appended row. Each value maps to its own layout in sViewType, and only
     * SECTION_HEADER gets extra handling in addItem.
     */
    enum Style {
        SECTION_HEADER,
        SUB_HEADER,
        BULLET_POINT,
        TEXT,
        TEXT_BOLD,
        FOOTER
    }

    /**
     * Bundle key for the drug id, written by newInstance and read back in onStart.
     */
    private static final String ARGS_DRUG_ID = "args_drug_id";

    // Layout resource for each item style
    private static HashMap<Style, Integer> sViewType = new HashMap<>();

    static {
        // Every Style has an entry here, so the lookup in addItem always finds a layout. A new
        // Style without a line here would make the map return null, and unboxing that null for
        // inflate would throw.
        sViewType.put(Style.SECTION_HEADER, R.layout.item_drug_section_header);
        sViewType.put(Style.SUB_HEADER, R.layout.item_drug_subheader);
        sViewType.put(Style.BULLET_POINT, R.layout.item_drug_bullet_point);
        sViewType.put(Style.TEXT, R.layout.item_drug_text);
        sViewType.put(Style.TEXT_BOLD, R.layout.item_drug_text_bold);
        sViewType.put(Style.FOOTER, R.layout.item_drug_footer);
    }

    /**
     * Kept from onCreateView and reused by addItem for every row, so addItem must not run before
     * onCreateView.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Scrolled by onItemSelected to bring a chosen section header into view.
     */
    private ScrollView mScrollView;
    /**
     * Vertical list that addItem appends to and updateView empties. Section headers inside it
     * carry their own title as their tag.
     */
    private LinearLayout mContainerView;
    /**
     * Lists the section titles after each rebuild, and its selection drives the scroll.
     */
    private CustomSpinner mSpinner;
    /**
     * Tapping this view opens the spinner as if the spinner itself were tapped.
     */
    private View mJumpToSectionView;

    /**
     * Record fetched in onStart. It is null before then, and updateView draws no sections while it
     * is null.
     */
    private GenericDrug mGenericDrug;

    /**
     * Titles of the section headers in the order they were added, so spinner position N matches
     * the Nth header. Cleared at the start of each rebuild.
     */
    private List<String> mSectionTitles = new ArrayList<>();

    /**
     * Inflates the style's layout against the container without attaching it, so the container
     * supplies the layout params, then appends it. The view is returned so callers can edit its
     * text later; the side effect route sub headers rely on this. For SECTION_HEADER the data must
     * be a String, because it is cast when stored as a title.
     */
    @Nullable
    private TextView addItem(@NonNull Style style, @NonNull CharSequence data) {
        // The cast assumes the root of every item layout is a TextView.
        TextView view = (TextView) mLayoutInflater.inflate(sViewType.get(style), mContainerView, false);
        if (view != null) {
            // Only section headers need work beyond setting the text and appending.
            switch (style) {
                case SECTION_HEADER:
                {
                    // Add a spacer above every section header except the first item
                    if (mContainerView.getChildCount() > 0) {
                        // The spacer is a plain View whose height comes from a dimension resource,
                        // so the gap between sections is set in one place.
                        View spacerView = new View(mContext);
                        spacerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.drug_spacer_view));
                        mContainerView.addView(spacerView);
                    }

                    // The tag is the title itself, which is how onItemSelected finds this header
                    // with findViewWithTag.
                    view.setTag(data);
                    // Recorded in the same order as the headers, which keeps spinner positions and
                    // header order aligned.
                    mSectionTitles.add((String) data);
                }
                break;
            }
            // Text is set for every style. Spanned input from Html.fromHtml keeps its formatting.
            view.setText(data);
            mContainerView.addView(view);
        }
        // Callers that keep the result, such as the route sub headers, store it as returned.
        return view;
    }

    /**
     * Packs the navigation asset and drug id into the arguments Bundle rather than into fields, so
     * they come back when the fragment is re-created.
     */
    public static DrugFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                           long drugId) {
        DrugFragment fragment = new DrugFragment();

        // Add arguments
        Bundle arguments = new Bundle();
        // Stored under a literal key, not under a constant of this class.
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putLong(ARGS_DRUG_ID, drugId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Joins the value fields with ", ". For example, values A, B, C give "A, B, C". An empty list
     * gives "", which updateView treats as a reason to skip the section.
     */
    private String realmStringListToString(@NonNull List<RealmString> realmStringList) {
        int count = realmStringList.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The separator goes before every item except the first, so there is no trailing
            // comma.
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(realmStringList.get(i).value);
        }

        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        // Only logs; no click handling happens here.
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        // Kept for addItem, which inflates rows long after this method returns.
        mLayoutInflater = inflater;

        // Create our view
        mView = inflater.inflate(R.layout.fragment_dispensable_drug, container, false);

        // Scroll view
        mScrollView = mView.findViewById(R.id.scroll_view);

        // Linear layout
        mContainerView = mView.findViewById(R.id.container);

        // Set up the section spinner
        mSpinner = mView.findViewById(R.id.spinner);
        // Choosing an entry scrolls the list; see onItemSelected.
        mSpinner.setOnItemSelectedListener(this);

        // Set up the jump to section views
        mJumpToSectionView = mView.findViewById(R.id.jump_to_section);
        // Opens the spinner dropdown, so this view acts as a second trigger for it.
        mJumpToSectionView.setOnClickListener(view -> mSpinner.performClick());

        return mView;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        Debug.v();

        // Posted so the scroll runs after pending layout, once header positions are set.
        mView.post(() -> {
            // Spinner entries are the same strings that addItem uses as header tags.
            final String tag = (String) parent.getItemAtPosition(position);

            // View with coordinates
            View subjectView = mContainerView.findViewWithTag(tag);
            // Scrolls vertically only, to the top edge of the matching header.
            mScrollView.smoothScrollTo(0, subjectView.getTop());
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do here; the list keeps its scroll position.
        Debug.v();
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.v();

        // Get our generic drug record
        mGenericDrug = FdbData.getInstance().getDrug(getArguments().getLong(ARGS_DRUG_ID));
        // Fetched on every start, and the listener lets onChange rebuild the list when Realm
        // reports a change to this record.
        mGenericDrug.addChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no rebuild runs while the fragment is
        // stopped.
        mGenericDrug.removeChangeListener(this);
    }

    /**
     * Builds the whole list in a fixed section order. Each section adds its header only when its
     * first usable record appears, so a section with no data is left out entirely. The type
     * argument is not read.
     */
    @Override
    public void updateView(int type) {
        Debug.v();

        // Side effect text already shown, keyed by the route that first showed it. Used to group
        // routes whose lists are identical.
        Map<String, String> routeDescriptions = new HashMap<>();
        // Sub header view for each route group, edited in place when another route joins the
        // group.
        Map<String, TextView> routeTextViews = new HashMap<>();
        // Texts already shown in the current section. It is cleared before every section, so
        // duplicates are dropped only within one section.
        List<String> processedRecords = new ArrayList<>();

        // Reset
        mSectionTitles.clear();
        // Titles and views are reset together, so spinner titles never point at removed headers.
        mContainerView.removeAllViews();

        // While the record is null the container is still emptied, but no section, adapter or
        // disclaimer is set.
        if (mGenericDrug != null) {
            // Title
            setToolbarTitle(mGenericDrug.monograph_desc);

            // Generic Names
            String genericNames = realmStringListToString(mGenericDrug.genericNames);
            if (!TextUtils.isEmpty(genericNames)) {
                // All generic names share one bullet as a single comma-separated line;
                // pronunciations and trade names below work the same way.
                addItem(Style.SECTION_HEADER, getString(R.string.drug_generic_names));
                addItem(Style.BULLET_POINT, genericNames);
            }

            // Pronunciations
            String pronunciation = realmStringListToString(mGenericDrug.phoneticPronunciations);
            if (!TextUtils.isEmpty(pronunciation)) {
                addItem(Style.SECTION_HEADER, getString(R.string.drug_pronunciation));
                addItem(Style.BULLET_POINT, pronunciation);
            }

            // Trade Names
            String tradeNames = realmStringListToString(mGenericDrug.brandNames);
            if (!TextUtils.isEmpty(tradeNames)) {
                addItem(Style.SECTION_HEADER, getString(R.string.drug_trade_names));
                addItem(Style.BULLET_POINT, tradeNames);
            }

            // Drug Class
            boolean drugClassHeaderAdded = false;
            processedRecords.clear();
            // The header is added at the first classification with a description, and a repeated
            // description is shown only once.
            for (Classification c : mGenericDrug.classifications) {
                if (!TextUtils.isEmpty(c.classification_description)) {
                    if (!drugClassHeaderAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_drug_class));
                        drugClassHeaderAdded = true;
                    }
                    if (!processedRecords.contains(c.classification_description)) {
                        addItem(Style.BULLET_POINT, c.classification_description);
                        processedRecords.add(c.classification_description);
                    }
                }
            }

            // If we have indications, get them now
            boolean indicationsHeaderAdded = false;
            processedRecords.clear();
            // Indications come from monograph sections whose code is "u" after lowercasing and
            // trimming, so " U" also matches.
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.patientEducationMonographs) {
                for (PatientEducationMonographSection section : patientEducationMonograph.sections) {
                    // If the section code is "U" and it's from the drug's patient education
                    // monograph records, it's an indication for use
                    if (section.sectionCode != null
                            && section.sectionCode.toLowerCase().trim().equals("u")) {
                        if (!TextUtils.isEmpty(section.text)) {
                            if (!indicationsHeaderAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_indications));
                                indicationsHeaderAdded = true;
                            }
                            if (!processedRecords.contains(section.text)) {
                                addItem(Style.TEXT, section.text);
                                processedRecords.add(section.text);
                            }
                            // Stops at the first non-empty "u" section of each monograph, ignoring
                            // later ones in that monograph while still scanning the other
                            // monographs.
                            break;
                        }
                    }
                }
            }

            // If we have other uses add them too
            processedRecords.clear();
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.patientEducationMonographs) {
                for (PatientEducationMonographSection section : patientEducationMonograph.sections) {
                    // If the section code is "V" and it's from the drug's patient education
                    // monograph records, it's an other use
                    if (section.sectionCode != null
                            && section.sectionCode.toLowerCase().trim().equals("v")) {
                        if (!TextUtils.isEmpty(section.text)) {
                            // Shares the indications flag, so other uses go under the same
                            // Indications header, which is added here if no "u" section produced
                            // it.
                            if (!indicationsHeaderAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_indications));
                                indicationsHeaderAdded = true;
                            }
                            if (!processedRecords.contains(section.text)) {
                                // Each distinct text gets its own "other uses" sub header.
                                addItem(Style.SUB_HEADER, getString(R.string.drug_other_uses));
                                // Removes a fixed boilerplate passage from the text before
                                // display. The dedup key below stays the unaltered text.
                                addItem(Style.TEXT, section.text.replace("This section contains uses of this drug that are not listed in the approved professional labeling for the drug but that may be prescribed by your health care professional. Use this drug for a condition that is listed in this section only if it has been so prescribed by your health care professional.", ""));
                                processedRecords.add(section.text);
                            }
                            // Same per-monograph limit as for indications: at most one "v" section
                            // from each monograph.
                            break;
                        }
                    }
                }
            }

            // Side Effects

            // Clear out description list and text views for side effects
            routeDescriptions.clear();
            routeTextViews.clear();

            boolean sideEffectsHeaderAdded = false;

            // Loop through generic drug routes, comparing each routes list of side effects. If we have
            // duplicates, group routes together. If diff, post each separately
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route != null) {
                    // Variables for description text
                    StringBuilder sb = new StringBuilder();
                    boolean firstLink = true;

                    // Links together form one comma-separated HTML string. A link with no
                    // condition description is skipped.
                    for (SideEffectLink sideEffectLink : drugRoute.sideEffectLinks) {
                        // Condition description, required
                        if (!TextUtils.isEmpty(sideEffectLink.condition_description)) {
                            // Comma separate all of the descriptions
                            if (!firstLink) {
                                sb.append(", ");
                            }

                            String conditionDescription = sideEffectLink.condition_description.toLowerCase().trim();
                            if (!TextUtils.isEmpty(conditionDescription)) {
                                String severityDescription = sideEffectLink.severity_description == null ? "" : sideEffectLink.severity_description.toLowerCase().trim();
                                String offCode = sideEffectLink.frequency_of_occurrence_code_description == null ? "" : sideEffectLink.frequency_of_occurrence_code_description.toLowerCase().trim();

                                // Frequency and severity are compared lowercased and trimmed, with
                                // null treated as "", so a missing value just means no styling.
                                if (offCode.equals("incidence more frequent")) {
                                    // Italicize if more frequent
                                    conditionDescription = "<i>" + conditionDescription + "</i>";
                                }

                                // Applied after the italics, so a condition that is both frequent
                                // and severe ends up with both wrappers. For example, "nausea"
                                // (more frequent) and a severe "rash" join as "<i>nausea</i>,
                                // <font color=\"red\">RASH</font>".
                                if (severityDescription.equals("severe")) {
                                    // Uppercase + red if severe
                                    conditionDescription = "<font color=\"red\">" + conditionDescription.toUpperCase() + "</font>";
                                }
                                sb.append(conditionDescription);
                                firstLink = false;
                            }
                        }
                    }

                    String description = sb.toString();

                    // A route whose links yield no text adds no header, sub header or text.
                    if (!TextUtils.isEmpty(description)) {
                        Debug.v("TEXT: %s, %s", drugRoute.route.short_description, description);

                        if (!sideEffectsHeaderAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_side_effects));
                            sideEffectsHeaderAdded = true;
                        }

                        // Add route to list of sections if not added already
                        String comparisonRoute = drugRoute.route.short_description;
                        boolean isFound = false;

                        // Linear search by value for an earlier route with an identical
                        // description. Its key is taken so that this route joins that group.
                        for (Map.Entry<String, String> entry : routeDescriptions.entrySet()) {
                            if (entry.getValue().equals(description)) {
                                isFound = true;

                                // Update the routeType string for future sub header
                                comparisonRoute = entry.getKey();
                                break;
                            }
                        }

                        // Only the first route with a given description becomes a key, so later
                        // routes in the group always resolve to it.
                        if (!isFound) {
                            // Add to hash map
                            routeDescriptions.put(drugRoute.route.short_description, description);
                        }

                        // Get the sub header text view of a route type (IV, PO, NASAL, ETC.)
                        TextView routeTextView = routeTextViews.get(comparisonRoute);
                        // A new group's sub header is appended here, directly before its text.
                        if (routeTextView == null) {
                            routeTextView = addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                            routeTextViews.put(comparisonRoute, routeTextView);
                        } else {
                            // Replaces every ":" with "/" and appends this route plus ":". For
                            // example, "PO:" becomes "PO/IV:", and then "PO/IV/SC:".
                            routeTextView.setText(((String) routeTextView.getText()).replace(":", "/") + drugRoute.route.short_description + ":");
                        }

                        // Add final side effects text if it wasn't already included somewhere above
                        if (!isFound) {
                            // Rendered from HTML so the italic and red markup show. Routes that
                            // joined a group skip this, because their text is already on screen.
                            addItem(Style.TEXT, Html.fromHtml(description));
                        }
                    }
                }
            }

            if (sideEffectsHeaderAdded) {
                // The footer is added only after a side effects section, and it is itself HTML.
                addItem(Style.FOOTER, Html.fromHtml(getString(R.string.drug_side_effects_footer)));
            }

            // Contraindications
            boolean contraindicationsHeaderAdded = false;
            processedRecords.clear();
            // Conditions whose severity reads "contraindication" (any case, trimmed) become
            // bullets under their route's sub header. A condition already shown for an earlier
            // route is dropped, and a route whose conditions were all shown gets no sub header.
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                // Routes without a route record are skipped, since the sub header text comes from
                // that record.
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (DrugDiseaseContraindication drugDiseaseContraindication : drugRoute.drugDiseaseContraindications) {
                    // Contraindications
                    if (drugDiseaseContraindication.severity_description != null) {
                        if (drugDiseaseContraindication.severity_description.toLowerCase().trim().equals("contraindication")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.condition_description)) {
                                if (!contraindicationsHeaderAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_contraindications));
                                    contraindicationsHeaderAdded = true;
                                }
                                if (!processedRecords.contains(drugDiseaseContraindication.condition_description)) {
                                    if (!routeAdded) {
                                        addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                        routeAdded = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.condition_description);
                                    processedRecords.add(drugDiseaseContraindication.condition_description);
                                }
                            }
                        }
                    }
                }
            }

            // Contraindications / Moderate
            boolean moderateContraindicationAdded = false;
            processedRecords.clear();
            // Same scheme as the section above, matching the severity "moderate warning".
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (DrugDiseaseContraindication drugDiseaseContraindication : drugRoute.drugDiseaseContraindications) {
                    // Contraindications
                    if (drugDiseaseContraindication.severity_description != null) {
                        if (drugDiseaseContraindication.severity_description.toLowerCase().trim().equals("moderate warning")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.condition_description)) {
                                if (!moderateContraindicationAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_moderate_contraindications));
                                    moderateContraindicationAdded = true;
                                }
                                if (!processedRecords.contains(drugDiseaseContraindication.condition_description)) {
                                    if (!routeAdded) {
                                        addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                        routeAdded = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.condition_description);
                                    processedRecords.add(drugDiseaseContraindication.condition_description);
                                }
                            }
                        }
                    }
                }
            }

            // Contraindications / Severe
            boolean severeContraindicationAdded = false;
            processedRecords.clear();
            // Same scheme again, matching the severity "severe warning".
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (DrugDiseaseContraindication drugDiseaseContraindication : drugRoute.drugDiseaseContraindications) {
                    // Contraindications
                    if (drugDiseaseContraindication.severity_description != null) {
                        if (drugDiseaseContraindication.severity_description.toLowerCase().trim().equals("severe warning")) {
                            if (!TextUtils.isEmpty(drugDiseaseContraindication.condition_description)) {
                                if (!severeContraindicationAdded) {
                                    addItem(Style.SECTION_HEADER, getString(R.string.drug_severe_contraindications));
                                    severeContraindicationAdded = true;
                                }
                                if (!processedRecords.contains(drugDiseaseContraindication.condition_description)) {
                                    if (!routeAdded) {
                                        addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                        routeAdded = true;
                                    }
                                    addItem(Style.BULLET_POINT, drugDiseaseContraindication.condition_description);
                                    processedRecords.add(drugDiseaseContraindication.condition_description);
                                }
                            }
                        }
                    }
                }
            }

            // Interactions
            boolean interactionsHeaderAdded = false;
            processedRecords.clear();
            // An interaction is used only when both its description and its first clinical effect
            // are set. The two are shown as a bold label followed by the effect.
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (DrugDrugInteraction drugDrugInteraction : drugRoute.drugDrugInteractions) {
                    if (!TextUtils.isEmpty(drugDrugInteraction.interaction_description) && !TextUtils.isEmpty(drugDrugInteraction.clinical_effect_1_desc)) {
                        if (!interactionsHeaderAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_interactions));
                            interactionsHeaderAdded = true;
                        }

                        // The HTML string is also the dedup key, so an identical interaction and
                        // effect appears once, under the first route that has it.
                        String text = "<strong>" + drugDrugInteraction.interaction_description + ": </strong>" + drugDrugInteraction.clinical_effect_1_desc;

                        if (!processedRecords.contains(text)) {
                            if (!routeAdded) {
                                addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                routeAdded = true;
                            }
                            addItem(Style.BULLET_POINT, Html.fromHtml(text));
                            processedRecords.add(text);
                        }
                    }

                }
            }

            // Precautions

            // Pregnancy Precautions
            boolean pregnancyPrecautionsHeaderAdded = false;
            processedRecords.clear();
            // Pregnancy records need both a severity and its description. The first usable record
            // adds both the Precautions header and the pregnancy sub header.
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (PrecautionsPregnancy precautionsPregnancy : drugRoute.precautionsPregnancies) {
                    if (!TextUtils.isEmpty(precautionsPregnancy.severity) && !TextUtils.isEmpty(precautionsPregnancy.severity_description)) {
                        if (!pregnancyPrecautionsHeaderAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                            addItem(Style.SUB_HEADER, getString(R.string.drug_pregnancy_precautions));
                            pregnancyPrecautionsHeaderAdded = true;
                        }

                        // The key is severity plus narrative, so records that differ only in
                        // severity description count as duplicates.
                        if (!processedRecords.contains(precautionsPregnancy.severity + precautionsPregnancy.narrative)) {

                            if (!routeAdded) {
                                addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                routeAdded = true;
                            }

                            // Shows the severity in bold followed by its description, then the
                            // narrative as a separate row when present.
                            addItem(Style.TEXT, Html.fromHtml("<strong>" + precautionsPregnancy.severity + ": </strong>" + precautionsPregnancy.severity_description));

                            if (!TextUtils.isEmpty(precautionsPregnancy.narrative)) {
                                addItem(Style.TEXT, precautionsPregnancy.narrative);
                            }

                            processedRecords.add(precautionsPregnancy.severity + precautionsPregnancy.narrative);
                        }
                    }
                }
            }

            // Lactation Precautions
            boolean lactationPrecautionsHeaderAdded = false;
            processedRecords.clear();
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (PrecautionsLactation precautionsLactation : drugRoute.precautionsLactations) {
                    // A lactation record is used when any one of its four fields is set.
                    if (!TextUtils.isEmpty(precautionsLactation.severity_description) || !TextUtils.isEmpty(precautionsLactation.lactation_effect_code_description) || !TextUtils.isEmpty(precautionsLactation.excretion_effect_code_description) || !TextUtils.isEmpty(precautionsLactation.narrative)) {

                        // The key joins all four fields, so a record counts as a duplicate only if
                        // all four match.
                        String text = precautionsLactation.severity_description + precautionsLactation.lactation_effect_code_description + precautionsLactation.excretion_effect_code_description + precautionsLactation.narrative;

                        if (!processedRecords.contains(text)) {
                            // Reuses the pregnancy flag to track the shared Precautions header, so
                            // it is added here only if no pregnancy record added it. Unlike the
                            // pregnancy block, headers here are added only once a record is known
                            // to be new.
                            if (!pregnancyPrecautionsHeaderAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                                pregnancyPrecautionsHeaderAdded = true;
                            }
                            if (!lactationPrecautionsHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_lactation_precautions));
                                lactationPrecautionsHeaderAdded = true;
                            }
                            if (!routeAdded) {
                                addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                routeAdded = true;
                            }

                            if (!TextUtils.isEmpty(precautionsLactation.severity_description)) {
                                addItem(Style.TEXT, precautionsLactation.severity_description);
                            }

                            if (!TextUtils.isEmpty(precautionsLactation.lactation_effect_code_description)) {
                                // The effect and excretion values are placed into format strings
                                // taken from resources.
                                addItem(Style.TEXT, String.format(Locale.getDefault(), getString(R.string.drug_effect), precautionsLactation.lactation_effect_code_description));
                            }

                            if (!TextUtils.isEmpty(precautionsLactation.excretion_effect_code_description)) {
                                addItem(Style.TEXT, String.format(Locale.getDefault(), getString(R.string.drug_excretion), precautionsLactation.excretion_effect_code_description));
                            }

                            if (!TextUtils.isEmpty(precautionsLactation.narrative)) {
                                addItem(Style.TEXT, precautionsLactation.narrative);
                            }

                            processedRecords.add(text);
                        }
                    }
                }
            }

            // Geriatric Precautions
            boolean geriatricPrecautionsHeaderAdded = false;
            processedRecords.clear();
            for (GenericDrugRoute drugRoute : mGenericDrug.routes) {
                if (drugRoute.route == null) continue;
                boolean routeAdded = false;
                for (PrecautionsGeriatric precautionsGeriatric : drugRoute.precautionsGeriatrics) {
                    if (!TextUtils.isEmpty(precautionsGeriatric.severity_description) || !TextUtils.isEmpty(precautionsGeriatric.narrative)) {
                        // Uses the same shared Precautions flag. The geriatric sub header is added
                        // at the first record with a severity description or narrative, before the
                        // dedup check.
                        if (!pregnancyPrecautionsHeaderAdded) {
                            addItem(Style.SECTION_HEADER, getString(R.string.drug_precautions));
                            pregnancyPrecautionsHeaderAdded = true;
                        }
                        if (!geriatricPrecautionsHeaderAdded) {
                            addItem(Style.SUB_HEADER, getString(R.string.drug_geriatric_precautions));
                            geriatricPrecautionsHeaderAdded = true;
                        }

                        // The key is severity description plus narrative.
                        if (!processedRecords.contains(precautionsGeriatric.severity_description + precautionsGeriatric.narrative)) {
                            if (!routeAdded) {
                                addItem(Style.SUB_HEADER, drugRoute.route.short_description + ":");
                                routeAdded = true;
                            }

                            if (!TextUtils.isEmpty(precautionsGeriatric.severity_description)) {
                                addItem(Style.TEXT, precautionsGeriatric.severity_description);
                            }

                            if (!TextUtils.isEmpty(precautionsGeriatric.narrative)) {
                                addItem(Style.TEXT, precautionsGeriatric.narrative);
                            }

                            processedRecords.add(precautionsGeriatric.severity_description + precautionsGeriatric.narrative);
                        }
                    }
                }
            }

            // Nursing Considerations
            boolean nursingConsiderationsHeaderAdded = false;
            processedRecords.clear();
            // Nursing considerations use each counseling message's professional text; the patient
            // teaching block below reads the patient text of the same messages.
            for (CounselingMessage counselingMessage : mGenericDrug.counselingMessages) {
                if (!TextUtils.isEmpty(counselingMessage.professional_text)) {
                    if (!nursingConsiderationsHeaderAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_nursing_considerations));
                        nursingConsiderationsHeaderAdded = true;
                    }

                    if (!processedRecords.contains(counselingMessage.professional_text)) {
                        addItem(Style.TEXT, counselingMessage.professional_text);
                        processedRecords.add(counselingMessage.professional_text);
                    }
                }
            }

            // Patient Teaching > Counseling messages
            boolean patientTeachingHeaderAdded = false;
            processedRecords.clear();
            for (CounselingMessage counselingMessage : mGenericDrug.counselingMessages) {
                // The patient teaching header flag is shared with the how-to-use and storage
                // blocks, so the header appears once, whichever block supplies content first.
                if (!TextUtils.isEmpty(counselingMessage.patient_text)) {
                    if (!patientTeachingHeaderAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                        patientTeachingHeaderAdded = true;
                    }

                    if (!processedRecords.contains(counselingMessage.patient_text)) {
                        addItem(Style.BULLET_POINT, counselingMessage.patient_text);
                        processedRecords.add(counselingMessage.patient_text);
                    }
                }
            }

            // Patient Teaching / How to use
            boolean howToUseHeaderAdded = false;
            processedRecords.clear();
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.patientEducationMonographs) {
                for (PatientEducationMonographSection section : patientEducationMonograph.sections) {
                    // Sections coded "h" give how-to-use text under their own sub header, at most
                    // one per monograph.
                    if (section.sectionCode != null
                            && section.sectionCode.toLowerCase().trim().equals("h")) {
                        if (!TextUtils.isEmpty(section.text)) {
                            if (!patientTeachingHeaderAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                                patientTeachingHeaderAdded = true;
                            }

                            if (!howToUseHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_how_to_use));
                                howToUseHeaderAdded = true;
                            }

                            if (!processedRecords.contains(section.text)) {
                                addItem(Style.TEXT, section.text);
                                processedRecords.add(section.text);
                            }
                            break;
                        }
                    }
                }
            }

            // Patient Teaching / Storage
            boolean storageHeaderAdded = false;
            processedRecords.clear();
            for (PatientEducationMonograph patientEducationMonograph : mGenericDrug.patientEducationMonographs) {
                for (PatientEducationMonographSection section : patientEducationMonograph.sections) {
                    // Sections coded "r" give storage text, with the same limit of one per
                    // monograph.
                    if (section.sectionCode != null
                            && section.sectionCode.toLowerCase().trim().equals("r")) {
                        if (!TextUtils.isEmpty(section.text)) {
                            if (!patientTeachingHeaderAdded) {
                                addItem(Style.SECTION_HEADER, getString(R.string.drug_patient_teaching));
                                patientTeachingHeaderAdded = true;
                            }

                            if (!storageHeaderAdded) {
                                addItem(Style.SUB_HEADER, getString(R.string.drug_storage));
                                storageHeaderAdded = true;
                            }

                            if (!processedRecords.contains(section.text)) {
                                addItem(Style.TEXT, section.text);
                                processedRecords.add(section.text);
                            }
                            break;
                        }
                    }
                }
            }

            // Dispensable Doses
            boolean dispensableDosesHeaderAdded = false;
            processedRecords.clear();
            // Dose names are shown once each, in record order.
            for (DispensableGeneric dispensableGeneric : mGenericDrug.dispensableGenerics) {
                // Only add dispensable drug records that contain a name
                if (!TextUtils.isEmpty(dispensableGeneric.dispensable_generic_description)) {
                    if (!dispensableDosesHeaderAdded) {
                        addItem(Style.SECTION_HEADER, getString(R.string.drug_dispensable_doses));
                        dispensableDosesHeaderAdded = true;
                    }

                    if (!processedRecords.contains(dispensableGeneric.dispensable_generic_description)) {
                        addItem(Style.BULLET_POINT, dispensableGeneric.dispensable_generic_description);
                        processedRecords.add(dispensableGeneric.dispensable_generic_description);
                    }
                }
            }

            // Update the spinner adapter
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mSectionTitles);
            // The adapter wraps mSectionTitles, which is now complete, so spinner positions match
            // header order.
            spinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
            // Set only after every section is built, so the dropdown lists exactly the headers now
            // on screen.
            mSpinner.setAdapter(spinnerAdapter);

            // Disclaimer
            String disclaimer = AssetHelper.loadProductVar(mContext, getString(R.string.fdb_drug_disclaimer), null);
            // The disclaimer is shown only when the product variable exists; loadProductVar is
            // given null as its default.
            if (disclaimer != null) {
                TextView disclaimerTextView = mView.findViewById(R.id.disclaimer);
                // Made visible only here. When the value is missing, the view keeps the visibility
                // its layout defines.
                disclaimerTextView.setVisibility(View.VISIBLE);
                disclaimerTextView.setText(disclaimer);
            }
        }
    }

    /**
     * Called by Realm while the listener is registered between onStart and onStop. It rebuilds the
     * entire list instead of patching it, which also replaces the spinner adapter.
     */
    @Override
    public void onChange(@NonNull GenericDrug genericDrug) {
        Debug.v("genericDrug: %s", genericDrug);

        // Update view
        updateView(0);
    }
}
