package com.qualadex.android.fdb.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * A route of administration of a {@link GenericDrug}, with the warnings that apply to the drug by
 * that route. The server sends the ids; {@link GenericDrug#downloadAndSaveModel} links the records.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class GenericDrugRoute extends RealmObject {

    /**
     * Id of the {@link Route}.
     */
    public long id;

    public Route route;

    @Ignore
    public long[] side_effect_link_ids;
    public RealmList<SideEffectLink> sideEffectLinks;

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

    public GenericDrugRoute() {
        side_effect_link_ids = new long[0];
        sideEffectLinks = new RealmList<>();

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
    }
}
