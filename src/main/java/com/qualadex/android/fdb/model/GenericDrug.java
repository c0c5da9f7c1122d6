/*
 * Stores one generic drug in Realm and fills it from a server download. The downloaded fields
 * marked @Ignore hold raw strings or the ids of related rows. downloadAndSaveModel turns each of
 * them into a persisted RealmList by querying the open Realm, then copies the whole object graph
 * in with one call. Because links are found by query, the related tables (classifications,
 * dispensables, routes, interactions, precautions, counseling messages and the rest) must already
 * be stored before this runs, or the matching lists stay empty.
 */
package com.qualadex.android.fdb.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.fdb.FdbUtils;
import com.qualadex.android.fdb.RealmModelDownloader;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
@Api(path = "generic_drugs")
public class GenericDrug extends RealmObject implements RealmModelDownloader {
    @PrimaryKey
    public long id;

    public String monograph_desc;

    // Raw brand names as downloaded. @Ignore keeps the array out of the Realm schema, and
    // downloadAndSaveModel turns each entry into a RealmString in brandNames below.
    @Ignore
    public String[] brand_names;
    public RealmList<RealmString> brandNames;

    @Ignore
    public String[] generic_names;
    public RealmList<RealmString> genericNames;

    @Ignore
    public String[] phonetic_pronunciation;
    public RealmList<RealmString> phoneticPronunciations;

    // Each id array pairs with the persisted list after it. Only ids whose row already exists in
    // Realm become links; an unknown id is dropped without error.
    @Ignore
    public long[] classification_ids;
    public RealmList<Classification> classifications;

    @Ignore
    public long[] dispensable_generic_ids;
    public RealmList<DispensableGeneric> dispensableGenerics;

    // Routes have no id array: the download supplies GenericDrugRoute objects directly, and
    // downloadAndSaveModel links each one to its Route and warning rows in place.
    public RealmList<GenericDrugRoute> routes;

    @Ignore
    public long[] drug_drug_interaction_ids;
    public RealmList<DrugDrugInteraction> drugDrugInteractions;

    @Ignore
    public long[] drug_disease_contraindication_ids;
    public RealmList<DrugDiseaseContraindication> drugDiseaseContraindications;

    @Ignore
    public long[] precautions_pregnancy_ids;
    public RealmList<PrecautionsPregnancy> precautionsPregnancies;

    @Ignore
    public long[] precautions_lactation_ids;
    public RealmList<PrecautionsLactation> precautionsLactations;

    @Ignore
    public long[] precautions_geriatric_ids;
    public RealmList<PrecautionsGeriatric> precautionsGeriatrics;

    @Ignore
    public long[] counseling_message_ids;
    public RealmList<CounselingMessage> counselingMessages;

    @Ignore
    public long[] label_warning_drug_link_ids;
    public RealmList<LabelWarningDrugLink> labelWarningDrugLinks;

    @Ignore
    public long[] patient_education_monograph_ids;
    public RealmList<PatientEducationMonograph> patientEducationMonographs;

    // Starts every array empty and every list non-null, so a model built here gives the loops and
    // add calls in downloadAndSaveModel nothing null to work on.
    public GenericDrug() {
        brand_names = new String[0];
        brandNames = new RealmList<>();

        generic_names = new String[0];
        genericNames = new RealmList<>();

        phonetic_pronunciation = new String[0];
        phoneticPronunciations = new RealmList<>();

        classification_ids = new long[0];
        classifications = new RealmList<>();

        dispensable_generic_ids = new long[0];
        dispensableGenerics = new RealmList<>();

        routes = new RealmList<>();

        drug_drug_interaction_ids = new long[0];
        drugDrugInteractions = new RealmList<>();

        drug_disease_contraindication_ids = new long[0];
        drugDiseaseContraindications = new RealmList<>();

        precautions_pregnancy_ids = new long[0];
        precautionsPregnancies = new RealmList<>();

        precautions_lactation_ids = new long[0];
        precautionsLactations = new RealmList<>();

        precautions_geriatric_ids = new long[0];
        precautionsGeriatrics = new RealmList<>();

        counseling_message_ids = new long[0];
        counselingMessages = new RealmList<>();

        label_warning_drug_link_ids = new long[0];
        labelWarningDrugLinks = new RealmList<>();

        patient_education_monograph_ids = new long[0];
        patientEducationMonographs = new RealmList<>();
    }

    // The download runs outside the transaction. Every model is then linked and written inside one
    // executeTransaction, so an exception for any model cancels the writes for all of them.
    @Override
    public void downloadAndSaveModel(@NonNull final Context context, @NonNull Realm realm) {
        // Download list of models.
        final List<GenericDrug> models = FdbUtils.downloadModel(context, GenericDrug.class);

        // Start local transaction for insertion.
        realm.executeTransaction(db -> {
            // Models are handled in download order, and the transaction's own writes are visible
            // to its queries, so strings stored with an earlier model can be reused by later ones.
            // copyToRealm at the end of each pass throws if a GenericDrug with the same id is
            // already stored.
            for (GenericDrug model : models) {
                // Copy arrays into lists.
                if (model.brand_names != null) {
                    for (String brandName : model.brand_names) {
                        // Reuses a stored RealmString with the same value, so drugs sharing a
                        // brand name point at one row. findFirst returns null when no row matches.
                        RealmString realmString = db.where(RealmString.class).equalTo("value", brandName).findFirst();
                        if (realmString == null) {
                            // A new string stays unmanaged until copyToRealm(model) writes it with
                            // the model, so two equal names in one array each get their own new
                            // object.
                            realmString = new RealmString(brandName);
                        }
                        model.brandNames.add(realmString);
                    }
                }
                // Same lookup-or-create step as for brand names, applied to generic names.
                if (model.generic_names != null) {
                    for (String genericName : model.generic_names) {
                        RealmString realmString = db.where(RealmString.class).equalTo("value", genericName).findFirst();
                        if (realmString == null) {
                            realmString = new RealmString(genericName);
                        }
                        model.genericNames.add(realmString);
                    }
                }
                if (model.phonetic_pronunciation != null) {
                    for (String phoneticPronunciation : model.phonetic_pronunciation) {
                        // Pronunciations skip the lookup, so each one is stored as a new
                        // RealmString even when the same text already exists.
                        model.phoneticPronunciations.add(new RealmString(phoneticPronunciation));
                    }
                }

                // Link to classifications.
                for (long id : model.classification_ids) {
                    // The id arrays are looped without a null check, so each must be non-null. An
                    // id with no stored Classification adds nothing: ids {4, 9} with only 4 stored
                    // give a one-element list.
                    model.classifications.addAll(db.where(Classification.class).equalTo("id", id).findAll());
                }

                // Link to dispensables.
                for (long id : model.dispensable_generic_ids) {
                    model.dispensableGenerics.addAll(db.where(DispensableGeneric.class).equalTo("id", id).findAll());
                }

                // Link routes to joined routes (which contain warnings).
                for (GenericDrugRoute joinedRouteModel : model.routes) {
                    // Each GenericDrugRoute carries the id of its Route. route is left null if
                    // that Route has not been stored yet.
                    Route routeModel = db.where(Route.class).equalTo("id", joinedRouteModel.id).findFirst();
                    joinedRouteModel.route = routeModel;

                    // The per-route warning lists are filled the same way as the drug's own lists,
                    // from the ids the download put on each GenericDrugRoute.
                    for (long id : joinedRouteModel.side_effect_link_ids) {
                        joinedRouteModel.sideEffectLinks.addAll(db.where(SideEffectLink.class).equalTo("id", id).findAll());
                    }

                    for (long id : joinedRouteModel.drug_drug_interaction_ids) {
                        joinedRouteModel.drugDrugInteractions.addAll(db.where(DrugDrugInteraction.class).equalTo("id", id).findAll());
                    }

                    for (long id : joinedRouteModel.drug_disease_contraindication_ids) {
                        joinedRouteModel.drugDiseaseContraindications.addAll(db.where(DrugDiseaseContraindication.class).equalTo("id", id).findAll());
                    }

                    for (long id : joinedRouteModel.precautions_pregnancy_ids) {
                        joinedRouteModel.precautionsPregnancies.addAll(db.where(PrecautionsPregnancy.class).equalTo("id", id).findAll());
                    }

                    for (long id : joinedRouteModel.precautions_lactation_ids) {
                        joinedRouteModel.precautionsLactations.addAll(db.where(PrecautionsLactation.class).equalTo("id", id).findAll());
                    }

                    for (long id : joinedRouteModel.precautions_geriatric_ids) {
                        joinedRouteModel.precautionsGeriatrics.addAll(db.where(PrecautionsGeriatric.class).equalTo("id", id).findAll());
                    }
                }

                // Link to drug-drug interactions.
                for (long id : model.drug_drug_interaction_ids) {
                    model.drugDrugInteractions.addAll(db.where(DrugDrugInteraction.class).equalTo("id", id).findAll());
                }

                // Link to drug-disease contraindications.
                for (long id : model.drug_disease_contraindication_ids) {
                    model.drugDiseaseContraindications.addAll(db.where(DrugDiseaseContraindication.class).equalTo("id", id).findAll());
                }

                // Link to pregnancy precautions.
                for (long id : model.precautions_pregnancy_ids) {
                    model.precautionsPregnancies.addAll(db.where(PrecautionsPregnancy.class).equalTo("id", id).findAll());
                }

                // Link to lactation precautions.
                for (long id : model.precautions_lactation_ids) {
                    model.precautionsLactations.addAll(db.where(PrecautionsLactation.class).equalTo("id", id).findAll());
                }

                // Link to geriatric precautions.
                for (long id : model.precautions_geriatric_ids) {
                    model.precautionsGeriatrics.addAll(db.where(PrecautionsGeriatric.class).equalTo("id", id).findAll());
                }

                // Link to counseling messages.
                for (long id : model.counseling_message_ids) {
                    model.counselingMessages.addAll(db.where(CounselingMessage.class).equalTo("id", id).findAll());
                }

                // Link to label warning drug links.
                for (long id : model.label_warning_drug_link_ids) {
                    model.labelWarningDrugLinks.addAll(db.where(LabelWarningDrugLink.class).equalTo("id", id).findAll());
                }

                // Link to patient education monographs.
                for (long id : model.patient_education_monograph_ids) {
                    // This is the last link step. Every list must be complete before
                    // copyToRealm(model) below, which takes the whole graph, routes and new
                    // strings included, in one call.
                    model.patientEducationMonographs.addAll(db.where(PatientEducationMonograph.class).equalTo("id", id).findAll());
                }

                // Copy grand parent model (and all children) to Realm.
                db.copyToRealm(model);
            }
        });
    }
}
