/*
 * Owns the app's single SQLite file. The constructor seeds the file from a bundled asset on first
 * use. onCreate builds the current schema when the file has no version, and onUpgrade walks a
 * fall-through switch that applies each schema step above the stored version. Private builders
 * create each table with its indexes, and often its triggers; most are shared by both paths, so
 * editing one changes fresh installs and upgrades alike. During upgrades, requestModelSync
 * rewrites sync_history rows and, for priority assets, writes a shared preference and sends a
 * local broadcast through the stored Context. The nested interfaces hold table names, qualified
 * column names and join expressions.
 */
package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLiteOpenHelper opens nothing in its constructor. The first getReadableDatabase or
 * getWritableDatabase call opens the file and reads its stored user_version. It runs onCreate when
 * that is 0, or onUpgrade inside a transaction when it is below DB_VERSION, then stores the new
 * version and calls onOpen. The constructor below relies on that delay to put the seeded file in
 * place before any of those callbacks run.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * One name serves three places: the file under the app's database directory, the asset the
     * seed is copied from, and the file deleteDatabase removes. Changing it makes an existing
     * install look new, because the constructor would find no file under the new name and copy the
     * seed again.
     */
    public static final String DB_NAME = "data.db";
    /**
     * Folder inside the app's assets that holds the seed; joined with DB_NAME, the constructor
     * opens the asset path databases/data.db.
     */
    public static final String ASSETS_DATABASES = "databases";
    /**
     * Compared with the user_version stored in the file. A stored 81 makes onUpgrade run cases 81,
     * 82 and 83; a stored 84 runs neither onCreate nor onUpgrade. A schema change needs three
     * edits: this number raised, a new case after 83 at the end of the switch, and the same change
     * in the builders onCreate calls. Fresh databases never pass through onUpgrade, so the third
     * edit cannot be skipped.
     */
    private static final int DB_VERSION = 84;
    /**
     * Used for the preference writes and local broadcasts made during onUpgrade; it is assigned in
     * the constructor, so it is set before SQLiteOpenHelper can call any callback.
     */
    private Context mContext;

    /**
     * Seeds the file before SQLiteOpenHelper ever opens the path. The copied file's own
     * user_version then decides what happens on first open. Equal to 84 means no callback; lower
     * means onUpgrade from that number. An empty or zero-length file reads as version 0 and gets
     * onCreate. The copy runs on whichever thread constructs the helper, so that thread pays the
     * cost of the first-run copy.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        Debug.v();

        mContext = context;

        // Seed the database from the bundled asset file if it does not exist yet
        String dbPath = context.getDatabasePath(DB_NAME).getPath();
        // Existence is the only test. A file left at the path is opened as it is, and only
        // removal, for example through deleteDatabase, makes a later construction copy the seed
        // again.
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            Debug.v("Setting up database from seeded file.");

            try {
                // Create database at expected database path if it does not exist yet
                dbFile.getParentFile().mkdirs();
                // From this point the file exists, so any later construction skips this whole
                // block, even if the copy below stops part way. FileOutputStream then writes into
                // this same file from offset zero.
                dbFile.createNewFile();

                // Open the seeded application database from the assets
                InputStream sourceInputStream = context.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);

                // Copy the seeded database into the newly created application database
                OutputStream destinationOutputStream = new FileOutputStream(dbFile);
                // Chunked copy: read returns how many bytes it filled, or -1 at the end of the
                // asset, which ends the loop. A 2500-byte seed is written as 1024, 1024 and 452
                // bytes, and the fourth read returns -1.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = sourceInputStream.read(buffer)) > 0) {
                    destinationOutputStream.write(buffer, 0, length);
                }

                // Close and cleanup streams
                destinationOutputStream.flush();
                destinationOutputStream.close();
                sourceInputStream.close();

                Debug.v("Database has been copied from assets.");
            }
            catch (Exception error) {
                // Any exception, such as a missing asset or an I/O error, goes to Debug.e and
                // construction still completes. SQLiteOpenHelper later opens whatever is at the
                // path; a zero-length file opens as an empty database at version 0, which leads to
                // onCreate.
                Debug.e("Database copy error: " + error);
            }
        }
    }

    // Adds the column only when the table does not have it yet
    private void addColumnIfNotExists(@NonNull SQLiteDatabase database, @NonNull String table, @NonNull String column,
            @NonNull String type) {
        // A LIMIT 0 query returns no rows, but its cursor still reports the table's column names,
        // so getColumnIndex gives -1 exactly when the column is absent. That makes each upgrade
        // step safe to repeat. Case 60 asks for certifications.sort_order, which
        // createCertificationsTableWithIndex already declared in case 40, so nothing is altered.
        // The table itself must exist, or the query throws.
        Cursor cursor = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(column);
            cursor.close();
            if (columnIndex == -1) {
                // table, column and type are spliced into the SQL as given, and type may carry a
                // constraint, as in 'INTEGER DEFAULT 1' or 'INTEGER REFERENCES themes(id)'. SQLite
                // fills existing rows with the DEFAULT, or with NULL when there is none, so after
                // case 13 every older categories row reads published = 1.
                database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
            }
        }
    }

    /**
     * Keeps one body per id. id is the rowid alias, and the UNIQUE ... REPLACE clause makes an
     * insert that carries an existing id delete the old row and store the new one. Called from
     * onCreate and from upgrade case 46, which also requests an AnnotationAsset sync.
     */
    private void createAnnotationsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE annotations (id INTEGER PRIMARY KEY AUTOINCREMENT,body TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_annotation_id ON annotations (id)");
    }

    /**
     * One row per (flashcard_state_id, answer_id, user_id). Inserting the same triple again
     * deletes the old row and stores a new one; under AUTOINCREMENT its _id is larger than any _id
     * the table has used. Only updateTablesForUniqueUserIdDBVersion34 calls this, and case 37 of
     * the same fall-through drops the table again, so an upgrade that starts at 33 or lower ends
     * without it.
     */
    private void createAnswerStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE answer_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcard_states(_id),answer_id INTEGER NOT NULL REFERENCES answers(id),mobile_created_at INTEGER, user_id INTEGER, UNIQUE (flashcard_state_id, answer_id, user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_answer_state__id_user_id ON answer_states (_id, user_id)");
        database.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON answer_states (flashcard_state_id)");
    }

    /**
     * answers.id is a rowid alias without AUTOINCREMENT, so ids come from the inserted data, and a
     * second insert with the same id replaces the first. The flashcard_id index serves fetching
     * one flashcard's answers. sort_order and correct_order are plain integers that the schema
     * does not constrain.
     */
    private void createAnswersTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE answers (id INTEGER PRIMARY KEY,flashcard_id INTEGER,v2_answer_id INTEGER,text TEXT,raw_content TEXT,correct INTEGER,sort_order INTEGER,raw_rationale TEXT,correct_order INTEGER,navigation_item_id INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_answer_id ON answers (id)");
        database.execSQL("CREATE INDEX index_answer_flashcard_id ON answers (flashcard_id)");
    }

    /**
     * Has no UNIQUE clause, so inserting the same dashboard and widget pair twice leaves two rows.
     * Rows are removed when their dashboard is deleted, through app_dashboards_delete. hidden is
     * part of this layout, so the add in upgrade case 70 changes nothing for tables built here in
     * case 67.
     */
    private void createAppDashboardsDashboardWidgetsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE app_dashboards_dashboard_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)");
        database.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_app_dashboard_id ON app_dashboards_dashboard_widgets (app_dashboard_id)");
        database.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_dashboard_widget_id ON app_dashboards_dashboard_widgets (dashboard_widget_id)");
        database.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_sort_order ON app_dashboards_dashboard_widgets (sort_order)");
    }

    /**
     * Runs once for each deleted app_dashboards row, with old bound to that row. Deleting
     * dashboard 4 removes every link row whose app_dashboard_id is 4; the dashboard_widgets rows
     * themselves stay. Created by onCreate and by upgrade case 78.
     */
    private void createAppDashboardsDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER app_dashboards_delete AFTER DELETE ON app_dashboards BEGIN DELETE FROM app_dashboards_dashboard_widgets WHERE app_dashboards_dashboard_widgets.app_dashboard_id=old.id; END;");
    }

    /**
     * The composite index on (platform, user_classification) serves lookups that filter on both
     * columns. It also serves lookups on platform alone, because platform is its leading column.
     */
    private void createAppDashboardsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, user_classification TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_app_dashboard_id ON app_dashboards (id)");
        database.execSQL("CREATE INDEX index_app_dashboard_platform_user_classification ON app_dashboards (platform, user_classification)");
    }

    /**
     * Holds one state per (asset_association_id, user_id): a new state for the same pair replaces
     * the old row. synced starts at 0 on every inserted row, including replacements, because the
     * REPLACE inserts a fresh row.
     */
    private void createAssetAssociationStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_association_id INTEGER NOT NULL, state TEXT NOT NULL, timestamp INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (asset_association_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_asset_association_states__id ON asset_association_states (_id)");
        database.execSQL("CREATE INDEX index_asset_association_states_user_id ON asset_association_states (user_id)");
        database.execSQL("CREATE INDEX index_asset_association_states_asset_association_id_user_id ON asset_association_states (asset_association_id, user_id)");
    }

    /**
     * Links asset A to asset B, each described by an id, a type string and an optional context
     * string. The single-column indexes let a lookup start from either side. The join strings in
     * Tables add type and context filters, such as asset_a_type='Topic' with
     * asset_a_context='content'.
     */
    private void createAssetAssociationsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE asset_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_asset_association_id ON asset_associations (id)");
        database.execSQL("CREATE INDEX index_asset_association_asset_a_id ON asset_associations (asset_a_id)");
        database.execSQL("CREATE INDEX index_asset_association_asset_a_type ON asset_associations (asset_a_type)");
        database.execSQL("CREATE INDEX index_asset_association_asset_b_id ON asset_associations (asset_b_id)");
        database.execSQL("CREATE INDEX index_asset_association_asset_b_type ON asset_associations (asset_b_type)");
    }

    /**
     * One row per (attachment_id, user_id); writing new progress for the same attachment and user
     * replaces the row, so the writer must supply every column. Reached from onCreate and from
     * upgrade case 83, the last step of the switch.
     */
    private void createAttachmentStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id INTEGER NOT NULL, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (attachment_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_attachment_states__id ON attachment_states (_id)");
        database.execSQL("CREATE INDEX index_attachment_states_user_id ON attachment_states (user_id)");
        database.execSQL("CREATE INDEX index_attachment_states_attachment_id_user_id ON attachment_states (attachment_id, user_id)");
    }

    /**
     * Rows are keyed by the id carried in the data. The four preview and content URL columns are
     * part of this layout, so when case 21 builds the table here, the adds in case 81 find them
     * already present and change nothing.
     */
    private void createAttachmentsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY,name TEXT,content_file_name TEXT,content_content_type TEXT,content_file_size INTEGER,content_updated_at TEXT,content_meta TEXT,created_at INTEGER,updated_at INTEGER,url TEXT,small_content_url TEXT,large_content_url TEXT,small_custom_preview_url TEXT,large_custom_preview_url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_attachments_id ON attachments (id)");
    }

    /**
     * The five-column key includes the context. Bookmarking flashcard 10 under category 3 and
     * again under category 5 gives two rows, while repeating either one replaces it. Removal is
     * recorded in the deleted column (default 0); the bookmark joins in Tables match only rows
     * with bookmarks.deleted=0.
     */
    private void createBookmarksTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,bookmarkable_id INTEGER NOT NULL, bookmarkable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (bookmarkable_id,bookmarkable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_bookmarks__id ON bookmarks (_id)");
        database.execSQL("CREATE INDEX index_bookmarks_user_id ON bookmarks (user_id)");
        database.execSQL("CREATE INDEX index_bookmarks_bookmarkable_id_user_id ON bookmarks (bookmarkable_id, user_id)");
        database.execSQL("CREATE INDEX index_bookmarks_bookmarkable_type_user_id ON bookmarks (bookmarkable_type, user_id)");
        database.execSQL("CREATE INDEX index_bookmarks_context_id_user_id ON bookmarks (context_id, user_id)");
        database.execSQL("CREATE INDEX index_bookmarks_context_type_user_id ON bookmarks (context_type, user_id)");
    }

    /**
     * asset_type and asset_id together name what a card points at. The CARDS_* joins in Tables
     * choose attachments, topics or decks by comparing asset_type with 'Attachment', 'Topic' or
     * 'Deck'.
     */
    private void createCardsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_card_id ON cards (id)");
        database.execSQL("CREATE INDEX index_card_deck_id ON cards (deck_id)");
    }

    /**
     * After a cases row is deleted, its cases_images link rows (case_id = old.id) are deleted too;
     * the images rows stay. Created by onCreate and by upgrade case 7.
     */
    private void createCaseDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER case_delete AFTER DELETE ON cases BEGIN DELETE FROM cases_images WHERE cases_images.case_id=old.id; END;");
    }

    /**
     * One row per (category_id, user_id). A write for the same pair deletes the old row and
     * inserts a new one, so any column the writer leaves out falls back to its default rather than
     * keeping the earlier value.
     */
    private void createCategoryStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE category_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_status_id INTEGER NOT NULL REFERENCES category_statuses(id),category_id INTEGER NOT NULL REFERENCES categories(id),number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (category_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_category_state__id ON category_states (_id)");
        database.execSQL("CREATE INDEX index_category_state_user_id ON category_states (user_id)");
        database.execSQL("CREATE INDEX index_category_state_category_id_user_id ON category_states (category_id, user_id)");
    }

    /**
     * In ase_flashcards, id holds a flashcard id, not the row key, which is _id. Under UNIQUE (id,
     * user_certification_id), one flashcard can appear once for each user certification.
     * user_certifications_delete removes these rows by user_certification_id.
     */
    private void createCertificationFlashcardsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE ase_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER NOT NULL REFERENCES flashcards(id),user_certification_id INTEGER NOT NULL REFERENCES user_certifications(id),question_type TEXT,delivery_date INTEGER,UNIQUE (id,user_certification_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_content_type_id_id ON ase_flashcards (id)");
        database.execSQL("CREATE INDEX index_content_type_id_user_certification_id_id ON ase_flashcards (user_certification_id,id)");
    }

    /**
     * certifications without is_trial, used only by upgrade case 40. Case 65 then adds is_trial,
     * so upgraded and fresh databases end up with the same columns.
     */
    private void createCertificationsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE certifications (id INTEGER PRIMARY KEY,name TEXT,category_id INTEGER,certificate_number TEXT,maximum_questions INTEGER,minimum_credits_required INTEGER,questions_per_period INTEGER,lock_out_period INTEGER,days_in_period INTEGER,remedial_delay INTEGER,description_html TEXT,seconds_per_question INTEGER,sort_order INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_certifications_id ON certifications (id)");
        database.execSQL("CREATE INDEX index_certifications_certificate_number ON certifications (certificate_number)");
    }

    /**
     * The layout onCreate uses: the same as createCertificationsTableWithIndex plus is_trial. The
     * two builders share index names. Each database gets only one of them: onCreate uses this one,
     * and only onUpgrade uses the other.
     */
    private void createCertificationsTableWithIndexV66(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE certifications (id INTEGER PRIMARY KEY,name TEXT,category_id INTEGER,certificate_number TEXT,maximum_questions INTEGER,minimum_credits_required INTEGER,questions_per_period INTEGER,lock_out_period INTEGER,days_in_period INTEGER,remedial_delay INTEGER,description_html TEXT,seconds_per_question INTEGER,sort_order INTEGER,is_trial INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_certifications_id ON certifications (id)");
        database.execSQL("CREATE INDEX index_certifications_certificate_number ON certifications (certificate_number)");
    }

    /**
     * Includes preferred_purchase_order_id from the start. When case 72 builds the table here, the
     * add in case 74 finds that column and changes nothing.
     */
    private void createClassificationTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE classifications (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_classification_entry_id ON classifications (id)");
        database.execSQL("CREATE INDEX index_classification_entry_name ON classifications (name)");
    }

    /**
     * Keys rows on _id alone, so an insert that repeats an _id replaces that row.
     */
    private void createCrossSellsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE cross_sells (_id INTEGER PRIMARY KEY AUTOINCREMENT,cta_link TEXT,app_icon_url TEXT,app_promotional_image_url TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_cross_sells__id ON cross_sells (_id)");
    }

    /**
     * Orders decks within a dashboard widget by sort_order. Only id is unique, so the same deck
     * can be linked to a widget more than once.
     * DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS reads it together with each deck's icon.
     */
    private void createDashboardWidgetsDecksTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY AUTOINCREMENT, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_dashboardWidgetsDeck_id ON dashboard_widgets_decks (id)");
    }

    /**
     * Declares icon_attachment_id and config from the start. When case 67 builds the table here,
     * the adds in cases 79 and 82 find both columns and change nothing; their requestModelSync
     * calls still run.
     */
    private void createDashboardWidgetsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_dashboard_widgets_id ON dashboard_widgets (id)");
    }

    /**
     * icon_id holds an attachments id; DECKS_JOIN_ATTACHMENTS joins on
     * decks.icon_id=attachments.id. Created by onCreate and by upgrade case 80.
     */
    private void createDecksTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon_id INTEGER, deck_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_deck_id ON decks (id)");
    }

    /**
     * Each row is one exhibit item, keyed by exhibit_item_id. exhibit_id groups the items and is
     * indexed, so all items of one exhibit can be fetched together. The two deleted columns are
     * plain integers the schema does not interpret.
     */
    private void createExhibitsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE exhibits (exhibit_item_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,exhibit_deleted INTEGER,exhibit_id INTEGER,title TEXT,content TEXT,raw_content TEXT,number INTEGER,exhibit_item_deleted INTEGER,UNIQUE (exhibit_item_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_exhibit_exhibit_id ON exhibits (exhibit_id)");
        database.execSQL("CREATE INDEX index_exhibit_exhibit_item_id ON exhibits (exhibit_item_id)");
    }

    /**
     * This variant clears four link tables, flashcards_categories among them. Upgrade cases 7, 21
     * and 32 create it; 21 and 32 first drop the existing trigger, since CREATE TRIGGER without IF
     * NOT EXISTS fails when the name is taken.
     */
    private void createFlashcardDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_categories WHERE flashcards_categories.flashcard_id=old.id; DELETE FROM flashcards_images WHERE flashcards_images.flashcard_id=old.id; DELETE FROM flashcards_mnemonics WHERE flashcards_mnemonics.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * The same as createFlashcardDeleteTrigger without the flashcards_categories step. onCreate
     * uses it, and upgrade case 64 swaps it in just before dropping flashcards_categories.
     */
    private void createFlashcardDeleteTriggerV65(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER flashcard_delete AFTER DELETE ON flashcards BEGIN DELETE FROM flashcards_images WHERE flashcards_images.flashcard_id=old.id; DELETE FROM flashcards_mnemonics WHERE flashcards_mnemonics.flashcard_id=old.id; DELETE FROM flashcards_attachments WHERE flashcards_attachments.flashcard_id=old.id; END;");
    }

    /**
     * Aimed at answer_states. Deleting a flashcard_states row removes the answer rows whose
     * flashcard_state_id equals its _id.
     */
    private void createFlashcardStateDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM answer_states WHERE answer_states.flashcard_state_id=old._id; END;");
    }

    /**
     * Aimed at flashcard_states_answers; used by onCreate and by upgrade case 37. With recursive
     * triggers on, a state row replaced through its UNIQUE clause counts as deleted, so a
     * re-answered flashcard loses the answer links of the row it replaced.
     */
    private void createFlashcardStateDeleteTriggerDBVersion38(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER flashcard_states_delete AFTER DELETE ON flashcard_states BEGIN DELETE FROM flashcard_states_answers WHERE flashcard_states_answers.flashcard_state_id=old._id; END;");
    }

    /**
     * Links a flashcard_states row to each chosen answer. flashcard_state_id holds the state's
     * _id, which is what the delete trigger compares against. A state can have several rows here,
     * and only _id is unique.
     */
    private void createFlashcardStatesAnswersTableWithIndexDBVersion38(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE flashcard_states_answers (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcards(id),answer_id INTEGER NOT NULL REFERENCES answers(id),UNIQUE (_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_flashcard_states_answers_flashcard_state_id ON flashcard_states_answers (flashcard_state_id)");
        database.execSQL("CREATE INDEX index_flashcard_states_answers_answer_id ON flashcard_states_answers (answer_id)");
    }

    /**
     * Layout with answer_status_id and without correct or last_reset_at. Only
     * updateTablesForUniqueUserIdDBVersion34 uses it, and it also installs flashcard_states_delete
     * aimed at answer_states; upgrade case 37 replaces both.
     */
    private void createFlashcardStatesTableWithIndexAndTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),answer_status_id INTEGER NOT NULL REFERENCES answer_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
        createFlashcardStateDeleteTrigger(database);
    }

    /**
     * Current layout, used by onCreate and by upgrade case 37. The UNIQUE (flashcard_id,
     * category_id, user_id) REPLACE clause keeps one state per flashcard, per category, per user.
     * Answering flashcard 10 in category 3 again for user 7 deletes the earlier row and inserts
     * one with a new _id. No trigger is made here; both callers add
     * createFlashcardStateDeleteTriggerDBVersion38 separately.
     */
    private void createFlashcardStatesTableWithIndexDBVersion38(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, correct INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, last_reset_at INTEGER, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");
        database.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
    }

    /**
     * One row per (flashcard_id, attachment_id). Both variants of flashcard_delete remove a
     * flashcard's rows here.
     */
    private void createFlashcardsAttachmentsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE flashcards_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (flashcard_id,attachment_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON flashcards_attachments (flashcard_id)");
    }

    /**
     * External-content FTS4 tables store only the search index and read column values from the
     * named table by rowid; for these tables the rowid is the id column. Their writers must keep
     * the index in step with the content table. IF NOT EXISTS lets an upgrade step run this on a
     * database that already has the table.
     */
    private void createFtsTableAttachments(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS attachments_fts USING fts4 ( content='attachments',name)");
    }

    /**
     * Indexes categories.name for full-text matching; created by onCreate and by upgrade case 43.
     */
    private void createFtsTableCategories(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS categories_fts USING fts4 ( content='categories', name)");
    }

    /**
     * Indexes both question and rationale, so a MATCH on flashcards_fts searches either column
     * unless the query names one. Created by onCreate and by upgrade case 38.
     */
    private void createFtsTableFlashcards(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS flashcards_fts USING fts4 ( content='flashcards', question, rationale)");
    }

    /**
     * Upgrade case 38 drops mnemonics_fts before calling this, so that step always rebuilds it
     * over title and raw_content.
     */
    private void createFtsTableMnemonics(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS mnemonics_fts USING fts4 ( content='mnemonics', title, raw_content)");
    }

    /**
     * Full-text index over monograph_drug_names.name; created by onCreate and by upgrade case 43.
     */
    private void createFtsTableMonographDrugNames(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS monograph_drug_names_fts USING fts4 ( content='monograph_drug_names',name)");
    }

    /**
     * Indexes both generic_name and trade_names of monographs; created by onCreate and by upgrade
     * case 43.
     */
    private void createFtsTableMonographs(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS monographs_fts USING fts4 ( content='monographs',generic_name, trade_names)");
    }

    /**
     * Indexes topics.title and topics.content; created by onCreate and by upgrade case 52, one
     * step after case 51 creates topics.
     */
    private void createFtsTableTopics(SQLiteDatabase database) {
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS topics_fts USING fts4 ( content='topics',title, content)");
    }

    /**
     * grouping_type is compared with 'Standard' inside the subquery of one Tables join. Created by
     * onCreate and by upgrade case 69.
     */
    private void createGroupingsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE groupings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_groupings_id ON groupings (id)");
    }

    /**
     * The key includes the highlighted text and its occurrence number, so the same phrase
     * highlighted at its first and second appearance in one section gives two rows. The (user_id,
     * synced) index serves finding one user's rows by sync flag.
     */
    private void createHighlightsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT,highlight_text TEXT NOT NULL,occurrence INTEGER NOT NULL,section_id INTEGER NOT NULL,resource_id INTEGER NOT NULL,resource_type TEXT NOT NULL,mobile_created_at INTEGER,deleted INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,UNIQUE (highlight_text,occurrence,section_id,resource_id,resource_type,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_id_synced ON highlights (user_id,synced)");
        database.execSQL("CREATE INDEX index_resource_id_resource_type_deleted_user_id ON highlights (resource_id,resource_type,deleted,user_id)");
    }

    /**
     * Each row stores x1, y1, x2, y2 and width for one image of one flashcard. The three indexes
     * let a hotspot be found by its id, its flashcard or its image.
     */
    private void createHotspotsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE hotspots (id INTEGER PRIMARY KEY AUTOINCREMENT,v3_flashcard_id INTEGER,image_id INTEGER,x1 INTEGER,y1 INTEGER,x2 INTEGER,y2 INTEGER,width INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_hotspot_id ON hotspots (id)");
        database.execSQL("CREATE INDEX index_hotspot_v3_flashcard_id ON hotspots (v3_flashcard_id)");
        database.execSQL("CREATE INDEX index_hotspot_image_id ON hotspots (image_id)");
    }

    /**
     * module_sections refers back to this table through learning_module_id. Created by onCreate
     * and by upgrade case 73.
     */
    private void createLearningModulesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE learning_modules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_learning_modules_id ON learning_modules (id)");
    }

    /**
     * Deleting a mnemonic removes its categories_mnemonics and mnemonics_images link rows; the
     * categories and images rows stay.
     */
    private void createMnemonicDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER mnemonic_delete AFTER DELETE ON mnemonics BEGIN DELETE FROM categories_mnemonics WHERE categories_mnemonics.mnemonic_id=old.id; DELETE FROM mnemonics_images WHERE mnemonics_images.mnemonic_id=old.id; END;");
    }

    /**
     * mnemonic_id is indexed for fetching one mnemonic's subtopics; id comes from the data and
     * replaces on repeat.
     */
    private void createMnemonicSubtopicsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE mnemonic_subtopics (id INTEGER PRIMARY KEY,number INTEGER,title TEXT,raw_content TEXT,mnemonic_id INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_mnemonic_subtopics_id ON mnemonic_subtopics (id)");
        database.execSQL("CREATE INDEX index_mnemonic_subtopics_mnemonic_id ON mnemonic_subtopics (mnemonic_id)");
    }

    /**
     * Rows point at their module through learning_module_id and are ordered by sort_order. Only id
     * is indexed here.
     */
    private void createModuleSectionsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE module_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_module_sections_id ON module_sections (id)");
    }

    /**
     * (monograph_id, category_id) is unique. The composite index also serves lookups by
     * monograph_id alone, because it is the leading column.
     */
    private void createMonographCategoriesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE monographs_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,monograph_id INTEGER,category_id INTEGER,UNIQUE (monograph_id,category_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_monograph_category_category_id ON monographs_categories (category_id)");
        database.execSQL("CREATE INDEX index_monograph_category_monograph_id_category_id ON monographs_categories (monograph_id,category_id)");
    }

    /**
     * UNIQUE (name) REPLACE gives each name exactly one row. If two monographs list the same drug
     * name, the later insert replaces the earlier, and the name then points only at the later
     * monograph_id.
     */
    private void createMonographDrugNamesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE monograph_drug_names (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,monograph_id INTEGER,UNIQUE (name) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_monograph_drug_name_name ON monograph_drug_names (name)");
    }

    /**
     * generic_name and trade_names are indexed for exact lookups, and monographs_fts covers the
     * same two columns for full-text search.
     */
    private void createMonographsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE monographs (id INTEGER PRIMARY KEY,publisher_id TEXT,description TEXT,publisher_last_updated_at INTEGER,updated_at INTEGER,data_attributes TEXT,generic_name TEXT,trade_names TEXT,lrc_rating TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_monograph_generic_name ON monographs (generic_name)");
        database.execSQL("CREATE INDEX index_monograph_trade_names ON monographs (trade_names)");
    }

    /**
     * Must run after createNavigationGroupsTable; onCreate and upgrade case 14 call the two back
     * to back.
     */
    private void createNavigationGroupsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_group_id ON navigation_groups (id)");
    }

    private void createNavigationGroupsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY,name TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationIconsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_icon_id ON navigation_icons (id)");
    }

    /**
     * Icons are keyed by id from the data; navigation_items refers to them through
     * navigation_icon_id and active_navigation_icon_id.
     */
    private void createNavigationIconsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY,filename TEXT,url TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Shared by both table layouts: onCreate pairs it with createNavigationItemsTableV2, and
     * upgrade case 14 pairs it with V1.
     */
    private void createNavigationItemsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_navigation_item_id ON navigation_items (id)");
    }

    /**
     * Used only by upgrade case 14. It lacks active_name, active_navigation_icon_id and
     * theme_color_key, which cases 44 and 27 add. An upgraded table therefore ends with the V2
     * columns, but with the added ones last.
     */
    private void createNavigationItemsTableV1(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * The layout onCreate uses, with all three columns that V1 lacks.
     */
    private void createNavigationItemsTableV2(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,active_name TEXT,navigation_icon_id INTEGER,active_navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,theme_color_key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Same five-column key as bookmarks, so a note is one row per item, per context, per user.
     * Saving edited content replaces the row; deleted marks removal.
     */
    private void createNotesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,notable_id INTEGER NOT NULL, notable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,content TEXT,created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (notable_id,notable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_notes__id ON notes (_id)");
        database.execSQL("CREATE INDEX index_notes_user_id ON notes (user_id)");
        database.execSQL("CREATE INDEX index_notes_notable_id_user_id ON notes (notable_id, user_id)");
        database.execSQL("CREATE INDEX index_notes_notable_type_user_id ON notes (notable_type, user_id)");
        database.execSQL("CREATE INDEX index_notes_context_id_user_id ON notes (context_id, user_id)");
        database.execSQL("CREATE INDEX index_notes_context_type_user_id ON notes (context_type, user_id)");
    }

    /**
     * Places an asset, named by asset_type and asset_id, in a category with a sort_order and a
     * visibility. The Tables joins match category_id IS 0 as a case of its own, and one of them
     * also requires visibility IS 1.
     */
    private void createProductAssociationsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE product_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_product_association_id ON product_associations (id)");
        database.execSQL("CREATE INDEX index_product_association_category_id ON product_associations (category_id)");
        database.execSQL("CREATE INDEX asset_type ON product_associations (asset_type)");
        database.execSQL("CREATE INDEX asset_id ON product_associations (asset_id)");
    }

    /**
     * Deleting an order removes its purchase_orders_categories and
     * purchase_orders_navigation_items rows. Upgrade case 18 recreates this trigger after dropping
     * and rebuilding purchase_orders, because SQLite drops a table's triggers along with the
     * table.
     */
    private void createPurchaseOrderDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER purchase_orders_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_categories WHERE purchase_orders_categories.purchase_order_id=old.id; DELETE FROM purchase_orders_navigation_items WHERE purchase_orders_navigation_items.purchase_order_id=old.id; END;");
    }

    /**
     * Full layout, including show_on_mobile and user_classification. Upgrade cases 12 and 18
     * rebuild the table with this builder, so the adds in cases 58 and 67 find both columns and
     * change nothing.
     */
    private void createPurchaseOrderTableAndIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY,app_id INTEGER,name TEXT,description TEXT,google_product_id TEXT,amazon_product_id TEXT,sort_order INTEGER,tagline TEXT,background_color_red INTEGER,background_color_green INTEGER,background_color_blue INTEGER,background_color_alpha REAL,number_of_questions INTEGER,number_of_quizzes INTEGER,purchase_order_type_id INTEGER,parent_id INTEGER,is_free INTEGER DEFAULT 0,tagline_html TEXT,description_html TEXT,upgrade_image_url TEXT,show_on_mobile INTEGER DEFAULT 0,user_classification TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_order_id ON purchase_orders (id)");
        database.execSQL("CREATE INDEX index_purchase_order_google_product_id ON purchase_orders (google_product_id)");
    }

    private void createPurchaseOrderTypesIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_order_type_id ON purchase_order_types (id)");
        database.execSQL("CREATE INDEX index_purchase_order_type_name ON purchase_order_types (name)");
    }

    /**
     * Holds just id and name; onCreate and upgrade case 12 create it and then call
     * createPurchaseOrderTypesIndex.
     */
    private void createPurchaseOrderTypesTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * One row per (purchase_order_id, attachment_id).
     * PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS reaches it from receipts by
     * purchase_order_id.
     */
    private void createPurchaseOrdersAttachmentsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (purchase_order_id,attachment_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    /**
     * One row per (purchase_order_id, category_id). Several receipt joins in Tables go through it
     * to reach category-scoped content.
     */
    private void createPurchaseOrdersCategoriesTableAndIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),category_id INTEGER NOT NULL REFERENCES categories(id),UNIQUE (purchase_order_id,category_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    /**
     * The trigger made here is a second AFTER DELETE trigger on purchase_orders, with its own
     * name, so it sits beside purchase_orders_delete and SQLite runs both for each deleted order.
     */
    private void createPurchaseOrdersFeaturesTableWithIndexAndTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders_features (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),feature TEXT NOT NULL ,UNIQUE (purchase_order_id,feature) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_orders_features_purchase_order_id ON purchase_orders_features (purchase_order_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_features_feature ON purchase_orders_features (feature)");
        database.execSQL("CREATE TRIGGER purchase_orders_features_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_features WHERE purchase_orders_features.purchase_order_id=old.id; END;");
    }

    /**
     * Like the features builder, this adds one more AFTER DELETE trigger on purchase_orders, which
     * removes the order's learning-module links.
     */
    private void createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders_learning_modules (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),learning_module_id INTEGER NOT NULL REFERENCES learning_modules(id),UNIQUE (purchase_order_id,learning_module_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");
        database.execSQL("CREATE TRIGGER purchase_orders_learning_modules_delete AFTER DELETE ON purchase_orders BEGIN DELETE FROM purchase_orders_learning_modules WHERE purchase_orders_learning_modules.purchase_order_id=old.id; END;");
    }

    /**
     * Must follow createPurchaseOrdersNavigationItemsTable; both onCreate and upgrade case 14 call
     * the two in that order.
     */
    private void createPurchaseOrdersNavigationItemsIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON purchase_orders_navigation_items (purchase_order_id)");
        database.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON purchase_orders_navigation_items (navigation_item_id)");
    }

    /**
     * Upgrade case 14 creates this table. purchase_orders_delete, created earlier in case 12,
     * already names it in its body.
     */
    private void createPurchaseOrdersNavigationItemsTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_orders_navigation_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),navigation_item_id INTEGER NOT NULL REFERENCES navigation_items(id),UNIQUE (purchase_order_id,navigation_item_id) ON CONFLICT REPLACE)");
    }

    /**
     * Receipts keyed by account_name; used by upgrade cases 12 and 14. Case 33 replaces it with
     * the user_id layout.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion15(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,account_name TEXT,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,account_name) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        database.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Same columns with user_id in place of account_name, so the unique key becomes
     * (purchase_order_id, platform_receipt, user_id).
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion34(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        database.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * The v34 layout plus auto_renew (default 0). onCreate uses it; upgrade case 54 adds
     * auto_renew to tables built with the v34 layout.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion53(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,auto_renew INTEGER DEFAULT 0,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");
        database.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Has no UNIQUE clause, so every recorded response adds a row. Indexes on question_id,
     * hlt_user_id and questionnaire_id serve filtering by each one.
     */
    private void createQuestionnaireStateTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE questionnaire_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER, timestamp INTEGER, response TEXT, hlt_user_id INTEGER, questionnaire_id TEXT)");
        database.execSQL("CREATE INDEX index_questionnaire_state_question_id ON questionnaire_state (question_id)");
        database.execSQL("CREATE INDEX index_questionnaire_state_hlt_user_id ON questionnaire_state (hlt_user_id)");
        database.execSQL("CREATE INDEX index_questionnaire_state_questionnaire_id ON questionnaire_state (questionnaire_id)");
    }

    /**
     * One count per (date, user_id). Storing 5 and then 7 for the same date and user leaves a
     * single row holding 7, so writers store the running total rather than an increment.
     */
    private void createQuestionsAnsweredCountStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE questions_answered_count_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, count INTEGER, UNIQUE (date, user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_questions_answered_count_states__id ON questions_answered_count_states (_id)");
        database.execSQL("CREATE INDEX index_questions_answered_count_states_user_id ON questions_answered_count_states (user_id)");
        database.execSQL("CREATE INDEX index_questions_answered_count_states_date_user_id ON questions_answered_count_states (date, user_id)");
    }

    /**
     * Must follow createSyncHistoryTable; upgrade case 14 calls both after dropping the old table.
     */
    private void createSyncHistoryIndex(SQLiteDatabase database) {
        database.execSQL("CREATE INDEX index_sync_history_asset_uri ON sync_history (asset_uri)");
    }

    /**
     * UNIQUE (asset_uri) REPLACE keeps one row per asset key; updated_at and priority default to
     * 0. requestModelSync writes into this table.
     */
    private void createSyncHistoryTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE sync_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,priority INTEGER DEFAULT 0,UNIQUE (asset_uri) ON CONFLICT REPLACE)");
    }

    /**
     * Keyed by (asset_uri, account_name); created in upgrade case 15 and replaced by the user_id
     * layout in case 33.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion16(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,account_name TEXT,UNIQUE (asset_uri,account_name) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX content_sync_user_history_asset_uri_account_name ON sync_user_history (asset_uri, account_name)");
    }

    /**
     * Keyed by (asset_uri, user_id); used by onCreate and by
     * updateTablesForUniqueUserIdDBVersion34.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion34(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,user_id INTEGER,UNIQUE (asset_uri,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_sync_user_history_asset_uri_user_id ON sync_user_history (asset_uri, user_id)");
    }

    /**
     * Themes are keyed by id; app.theme_id refers here, and
     * APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE reads the two together.
     */
    private void createThemeTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE themes (id INTEGER PRIMARY KEY,name TEXT, content_css TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_theme_id ON themes (id)");
    }

    /**
     * One status per (topic_id, user_id). The topic joins in Tables match only rows with status
     * 'viewed' and deleted 0.
     */
    private void createTopicStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE topic_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id INTEGER NOT NULL, status TEXT NOT NULL,mobile_created_at INTEGER, created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (topic_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_topic_states__id ON topic_states (_id)");
        database.execSQL("CREATE INDEX index_topic_states_user_id ON topic_states (user_id)");
        database.execSQL("CREATE INDEX index_topic_states_topic_id_user_id ON topic_states (topic_id, user_id)");
    }

    /**
     * parent_id forms the topic tree and is indexed for listing children.
     * TOPICS_JOIN_TOPICS_ROOT_... joins topics to itself under the alias topics_root.
     */
    private void createTopicsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE topics (id INTEGER PRIMARY KEY AUTOINCREMENT,parent_id INTEGER, title TEXT, content TEXT, sort_order INTEGER, path TEXT, topic_type TEXT NOT NULL DEFAULT '', created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_topic_id ON topics (id)");
        database.execSQL("CREATE INDEX index_topic_parent_id ON topics (parent_id)");
    }

    /**
     * Deleting a user certification removes its ase_flashcards rows; the flashcards themselves
     * stay.
     */
    private void createUserCertificationsDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER user_certifications_delete AFTER DELETE ON user_certifications BEGIN DELETE FROM ase_flashcards WHERE ase_flashcards.user_certification_id=old.id; END;");
    }

    /**
     * Unique on (certification_id, user_id) rather than id alone. Enrolling the same user again
     * deletes the old row, and with recursive triggers on, that deletion fires
     * user_certifications_delete, which clears the old enrollment's ase_flashcards rows.
     */
    private void createUserCertificationsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_certifications (id INTEGER PRIMARY KEY,user_id INTEGER,certification_id INTEGER NOT NULL REFERENCES certifications(id),starts_at INTEGER,paused_at INTEGER,expires_at INTEGER,certification_earned_at INTEGER,credits_earned INTEGER,cycle_starts_at INTEGER,cycle_ends_at INTEGER,next_questions_delivery_date INTEGER,UNIQUE (certification_id,user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_certifications_id ON user_certifications (id)");
        database.execSQL("CREATE INDEX index_user_certifications_user_id ON user_certifications (user_id)");
        database.execSQL("CREATE INDEX index_user_certifications_certification_id ON user_certifications (certification_id)");
    }

    /**
     * Each row maps a classification to a user_profile_column_name and display_name.
     * USER_PROFILE_STATES_JOIN_... matches that column name against user_profile_states.key.
     */
    private void createUserProfileConfigurationTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_profile_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT, classification_id INTEGER, user_profile_column_name TEXT, display_name TEXT, sort_order INTEGER, data_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_profile_configuration_entry_id ON user_profile_configuration (id)");
        database.execSQL("CREATE INDEX index_user_profile_configuration_entry_classification_id ON user_profile_configuration (classification_id)");
        database.execSQL("CREATE INDEX index_user_profile_configuration_entry_user_profile_column_name ON user_profile_configuration (user_profile_column_name)");
    }

    /**
     * One value per (key, user_id); _id has no AUTOINCREMENT, so a replaced row's _id can be
     * reused.
     */
    private void createUserProfileStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_profile_states (_id INTEGER PRIMARY KEY, key TEXT, value TEXT, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (key, user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_profile_state_entry_key ON user_profile_states (key)");
    }

    /**
     * Compares against old._id because user_quizzes uses _id as its key; deleting a quiz removes
     * its user_quizzes_flashcards rows.
     */
    private void createUserQuizDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER user_quizzes_delete AFTER DELETE ON user_quizzes BEGIN DELETE FROM user_quizzes_flashcards WHERE user_quizzes_flashcards.user_quiz_id=old._id; END;");
    }

    /**
     * One row per (flashcard_id, user_quiz_id), indexed both ways for listing a quiz's flashcards
     * or a flashcard's quizzes.
     */
    private void createUserQuizzesFlashcardsTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_quizzes_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),user_quiz_id INTEGER NOT NULL REFERENCES user_quizzes(_id),UNIQUE (flashcard_id,user_quiz_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_quizzes_flashcards_user_quiz_id ON user_quizzes_flashcards (user_quiz_id)");
        database.execSQL("CREATE INDEX index_user_quizzes_flashcards_flashcard_id ON user_quizzes_flashcards (flashcard_id)");
    }

    /**
     * ON CONFLICT IGNORE, unlike the REPLACE used elsewhere. A second insert for the same
     * (category_id, user_id) is dropped and the first quiz row stays, so its flashcard links are
     * kept.
     */
    private void createUserQuizzesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_quizzes (_id INTEGER PRIMARY KEY,quiz_id INTEGER DEFAULT 0,quiz_name TEXT,category_id INTEGER,review_after_finish INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,UNIQUE (category_id,user_id) ON CONFLICT IGNORE)");
        database.execSQL("CREATE INDEX index_user_quizzes__id ON user_quizzes (_id)");
        database.execSQL("CREATE INDEX index_user_quizzes_user_id_synced ON user_quizzes (user_id,synced)");
        database.execSQL("CREATE INDEX index_index_user_quizzes__id_user_id_deleted ON user_quizzes (user_id,deleted)");
    }

    /**
     * One row per user_id; a new write replaces the whole row.
     */
    private void createUserStatesTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (user_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_state__id ON user_states (_id)");
        database.execSQL("CREATE INDEX index_user_state_user_id ON user_states (user_id)");
    }

    /**
     * Layout onCreate uses. It has none of the content_preview columns that the v34 layout keeps,
     * and it adds the later user columns that upgrade steps add one by one.
     */
    private void createUserTableWithIndex(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,tester INTEGER,previewer INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,ab_test_opt_out INTEGER,estimated_test_date INTEGER,expected_graduation_date INTEGER,classification TEXT,facebook_authentication_token TEXT,account_type TEXT,institution TEXT,last_forced_mobile_data_reset_at INTEGER,phone TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Layout used by updateTablesForUniqueUserIdDBVersion34. Later upgrade cases add previewer,
     * ab_test_opt_out and the other user columns to it.
     */
    private void createUserTableWithIndexDBVersion34(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,content_preview_object_type TEXT,content_preview_object_id INTEGER,previous_content_preview_object_id INTEGER,tester INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Deleting a web page removes its categories_web_pages link rows.
     */
    private void createWebPageDeleteTrigger(SQLiteDatabase database) {
        database.execSQL("CREATE TRIGGER webpage_delete AFTER DELETE ON web_pages BEGIN DELETE FROM categories_web_pages WHERE categories_web_pages.web_page_id=old.id; END;");
    }

    /**
     * Context.deleteDatabase removes the file along with its journal files and returns whether
     * anything was deleted; that boolean is what gets logged. The next construction of a helper
     * finds no file and copies the seed again.
     */
    public static void deleteDatabase(Context context) {
        Debug.v();
        Debug.v("deleted: %b", Boolean.valueOf(context.deleteDatabase(DB_NAME)));
    }

    // Resets the sync timestamp of the given asset so it is synced again, optionally with priority
    private void requestModelSync(SQLiteDatabase database, Class<? extends BaseAsset> assetClass, boolean priority) {
        // Inserts a sync_history row whose key is the asset class's simple name, which asset_uri's
        // UNIQUE REPLACE keeps to one row per class. It runs inside onUpgrade, so sync_history
        // must already exist; every call in the switch comes after case 14 rebuilds that table.
        String priorityColumn;
        String priorityValue;
        if (priority) {
            // The broadcast is sent before the row is written, and it is repeated for each
            // priority call. An upgrade from 80 sends five: three in case 80, one in case 81 and
            // one in case 82.
            sendUpgradingAssetBroadcast();
            priorityColumn = ",priority";
            priorityValue = ", 1";
        } else {
            priorityColumn = "";
            priorityValue = "";
        }
        // For requestModelSync(database, AnswerAsset.class, false), this runs INSERT OR REPLACE
        // INTO sync_history (asset_uri,updated_at) VALUES ('AnswerAsset', 0);. The REPLACE inserts
        // a fresh row, so a non-priority call leaves priority at its default 0 even if it was 1
        // before.
        database.execSQL("INSERT OR REPLACE INTO sync_history (asset_uri,updated_at" + priorityColumn + ") VALUES ('"
                + assetClass.getSimpleName() + "', 0" + priorityValue + ");");
    }

    @SuppressLint("ApplySharedPref")
    private void sendUpgradingAssetBroadcast() {
        // commit() writes synchronously, unlike apply(), which the SuppressLint covers. The flag
        // is therefore stored before the broadcast below is sent.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("SYNC_PRIORITY_ASSETS", true).commit();
        Intent intent = new Intent("SYNC_PRIORITY_ASSETS");
        // LocalBroadcastManager delivers only to receivers registered in this process for the
        // SYNC_PRIORITY_ASSETS action.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @SuppressLint("ApplySharedPref")
    private void updateTablesForUniqueUserIdDBVersion34(SQLiteDatabase database) {
        // Clears the stored active user as well, since the user table it refers to is emptied just
        // below.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("prefs_active_user").commit();
        // Dropping a table also drops its indexes and triggers, so the builders below can reuse
        // the same index and trigger names without clashes.
        database.execSQL("DROP TABLE user");
        database.execSQL("DROP TABLE sync_user_history");
        database.execSQL("DROP TABLE user_states");
        database.execSQL("DROP TABLE purchase_receipts");
        database.execSQL("DROP TABLE answer_states");
        database.execSQL("DROP TABLE flashcard_states");
        database.execSQL("DROP TABLE category_states");
        // answer_states is rebuilt here, yet case 37 of the same fall-through drops it again and
        // rebuilds flashcard_states in the v38 layout.
        createUserTableWithIndexDBVersion34(database);
        createSyncUserHistoryTableWithIndexDBVersion34(database);
        createUserStatesTableWithIndex(database);
        createPurchaseReceiptStateTableWithIndexDBVersion34(database);
        createAnswerStatesTableWithIndex(database);
        createFlashcardStatesTableWithIndexAndTrigger(database);
        createCategoryStatesTableWithIndex(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Debug.v();
        // These core content tables have no builder method, and their columns appear only here;
        // upgrades reach the same columns through addColumnIfNotExists steps.
        database.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY,v2_flashcard_id INTEGER,question TEXT,rationale TEXT,case_id INTEGER,case_order INTEGER,question_type TEXT,blank_text_columns INTEGER,exhibit_id INTEGER,seconds_per_question_delta INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,parent_category_id INTEGER,category_type_id INTEGER,randomize_answers INTEGER,scratchpad_enabled INTEGER,large_image_url TEXT,small_image_url TEXT,published INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE category_types (id INTEGER PRIMARY KEY,name TEXT,display_name_singular TEXT,display_name_plural TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE cases (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,button_text TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE mathml_images (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,content TEXT,url_content TEXT,UNIQUE (name) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE cases_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,case_id INTEGER NOT NULL REFERENCES cases(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (case_id,image_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE mnemonics (id INTEGER PRIMARY KEY,number INTEGER,mnemonic_type_id INTEGER,title TEXT,text TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE flashcards_mnemonics (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),UNIQUE (flashcard_id,mnemonic_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE categories_mnemonics (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_id INTEGER NOT NULL REFERENCES categories(id),mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),UNIQUE (category_id,mnemonic_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE mnemonics_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,mnemonic_id INTEGER NOT NULL REFERENCES mnemonics(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (mnemonic_id,image_id) ON CONFLICT REPLACE)");
        // sync_history is created here with its layout from createSyncHistoryTable; its index
        // comes later through createSyncHistoryIndex.
        createSyncHistoryTable(database);
        database.execSQL("CREATE TABLE flashcards_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (flashcard_id,image_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE product_vars (id INTEGER PRIMARY KEY,product_var_type_id INTEGER,value TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE product_var_types (id INTEGER PRIMARY KEY,key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE app (id INTEGER PRIMARY KEY,name TEXT,product_name TEXT,product_email TEXT,product_phone TEXT,product_website TEXT,google_play_link TEXT,facebook_link TEXT,twitter_link TEXT,default_trial_duration INTEGER,last_forced_mobile_data_reset_at INTEGER,purchase_order_type_id INTEGER REFERENCES purchase_order_types(id),theme_id INTEGER REFERENCES themes(id),UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE web_pages (id INTEGER PRIMARY KEY,title TEXT,content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE categories_web_pages (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_id INTEGER NOT NULL REFERENCES categories(id),web_page_id INTEGER NOT NULL REFERENCES web_pages(id),UNIQUE (category_id,web_page_id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE exam_strategies (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE study_strategies (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE category_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        database.execSQL("CREATE TABLE flashcard_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
        // Builder calls for the content tables, in the same pairs of table and index used by the
        // upgrade steps.
        createAnswersTableWithIndex(database);
        createNavigationIconsTable(database);
        createNavigationIconsIndex(database);
        createNavigationItemsTableV2(database);
        createNavigationItemsIndex(database);
        createNavigationGroupsTable(database);
        createNavigationGroupsIndex(database);
        createHotspotsTableWithIndex(database);
        createExhibitsTableWithIndex(database);
        createMnemonicSubtopicsTableWithIndex(database);
        createMonographsTableWithIndex(database);
        createMonographDrugNamesTableWithIndex(database);
        createMonographCategoriesTableWithIndex(database);
        createAnnotationsTableWithIndex(database);
        createTopicsTableWithIndex(database);
        createAssetAssociationsTableWithIndex(database);
        createProductAssociationsTableWithIndex(database);
        createAppDashboardsTableWithIndex(database);
        createDashboardWidgetsTableWithIndex(database);
        createAppDashboardsDashboardWidgetsTableWithIndex(database);
        createQuestionnaireStateTableWithIndex(database);
        createGroupingsTableWithIndex(database);
        createLearningModulesTableWithIndex(database);
        createModuleSectionsTableWithIndex(database);
        // The FTS tables follow their content tables. IF NOT EXISTS would not fail on its own
        // here, but the named content tables must exist before any search reads through them.
        createFtsTableMnemonics(database);
        createFtsTableFlashcards(database);
        createFtsTableCategories(database);
        createFtsTableMonographs(database);
        createFtsTableTopics(database);
        createFtsTableMonographDrugNames(database);
        createFtsTableAttachments(database);
        // Indexes for the inline tables above. Several are on a column that is already the rowid
        // alias, such as flashcards.id.
        database.execSQL("CREATE INDEX index_flashcard_id ON flashcards (id)");
        database.execSQL("CREATE INDEX index_category_id ON categories (id)");
        database.execSQL("CREATE INDEX index_category_mnemonic_category_id ON categories_mnemonics (category_id)");
        database.execSQL("CREATE INDEX index_category_web_page_category_id ON categories_web_pages (category_id)");
        database.execSQL("CREATE INDEX index_flashcard_image_flashcard_id ON flashcards_images (flashcard_id)");
        database.execSQL("CREATE INDEX index_flashcard_mnemonic_flashcard_id ON flashcards_mnemonics (flashcard_id)");
        database.execSQL("CREATE INDEX index_category_type_id ON category_types (id)");
        database.execSQL("CREATE INDEX index_case_id ON cases (id)");
        database.execSQL("CREATE INDEX index_case_image_case_id ON cases_images (case_id)");
        database.execSQL("CREATE INDEX index_image_id ON images (id)");
        database.execSQL("CREATE INDEX index_mathml_image_name ON mathml_images (name)");
        database.execSQL("CREATE INDEX index_mnemonic_id ON mnemonics (id)");
        database.execSQL("CREATE INDEX index_mnemonic_image_mnemonic_id ON mnemonics_images (mnemonic_id)");
        database.execSQL("CREATE INDEX index_product_var_id ON product_vars (id)");
        database.execSQL("CREATE INDEX index_product_var_type_id ON product_var_types (id)");
        database.execSQL("CREATE INDEX index_product_var_type_key ON product_var_types (key)");
        database.execSQL("CREATE INDEX index_web_page_id ON web_pages (id)");
        database.execSQL("CREATE INDEX index_exam_strategy_id ON exam_strategies (id)");
        database.execSQL("CREATE INDEX index_study_strategy_id ON study_strategies (id)");
        createPurchaseOrderTableAndIndex(database);
        createPurchaseOrdersCategoriesTableAndIndex(database);
        createPurchaseOrdersNavigationItemsTable(database);
        createPurchaseOrdersNavigationItemsIndex(database);
        createPurchaseOrderTypesTable(database);
        createPurchaseOrderTypesIndex(database);
        createThemeTableWithIndex(database);
        createSyncHistoryIndex(database);
        createAttachmentsTableWithIndex(database);
        createPurchaseOrdersAttachmentsTableWithIndex(database);
        createFlashcardsAttachmentsTableWithIndex(database);
        createCrossSellsTableWithIndex(database);
        // The user table layout and certifications with is_trial are chosen here. Upgrades reach
        // the same columns through cases 34 to 75.
        createUserTableWithIndex(database);
        createCertificationsTableWithIndexV66(database);
        createCertificationFlashcardsTableWithIndex(database);
        createUserQuizzesTableWithIndex(database);
        createUserQuizzesFlashcardsTableWithIndex(database);
        createPurchaseOrdersFeaturesTableWithIndexAndTrigger(database);
        createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(database);
        createClassificationTableWithIndex(database);
        createUserProfileConfigurationTableWithIndex(database);
        createDecksTableWithIndex(database);
        createCardsTableWithIndex(database);
        createDashboardWidgetsDecksTableWithIndex(database);
        // The current receipts and flashcard states layouts: auto_renew on receipts, and
        // flashcard_states with flashcard_states_answers in place of answer_states.
        createPurchaseReceiptStateTableWithIndexDBVersion53(database);
        createFlashcardStatesTableWithIndexDBVersion38(database);
        createFlashcardStatesAnswersTableWithIndexDBVersion38(database);
        createCategoryStatesTableWithIndex(database);
        createUserStatesTableWithIndex(database);
        createSyncUserHistoryTableWithIndexDBVersion34(database);
        createUserCertificationsTableWithIndex(database);
        createBookmarksTableWithIndex(database);
        createHighlightsTableWithIndex(database);
        createNotesTableWithIndex(database);
        createTopicStatesTableWithIndex(database);
        createAssetAssociationStatesTableWithIndex(database);
        createQuestionsAnsweredCountStatesTableWithIndex(database);
        createUserProfileStatesTableWithIndex(database);
        createAttachmentStatesTableWithIndex(database);
        // Triggers are created last, once every table that each trigger watches or clears exists.
        createFlashcardDeleteTriggerV65(database);
        createCaseDeleteTrigger(database);
        createMnemonicDeleteTrigger(database);
        createWebPageDeleteTrigger(database);
        createPurchaseOrderDeleteTrigger(database);
        createFlashcardStateDeleteTriggerDBVersion38(database);
        createUserQuizDeleteTrigger(database);
        createUserCertificationsDeleteTrigger(database);
        createAppDashboardsDeleteTrigger(database);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        Debug.v();
        if (!database.isReadOnly()) {
            database.execSQL("PRAGMA recursive_triggers = true");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", Integer.valueOf(oldVersion), Integer.valueOf(newVersion));
        // Cases fall through so every migration newer than the old version is applied in order
        switch (oldVersion) {
            // A database at version 1 passes every case from here down to 83. The trial columns
            // added here are already present in any table built by either user builder, so for
            // those the calls change nothing.
            case 1:
                addColumnIfNotExists(database, "user", "trial_mode", "INTEGER");
                addColumnIfNotExists(database, "user", "trial_starts_at", "INTEGER");
                addColumnIfNotExists(database, "user", "trial_expires_at", "INTEGER");
                addColumnIfNotExists(database, "app", "default_trial_duration", "INTEGER");
            // Empty cases share the next block: a stored 2, 3 or 4 all begin by adding
            // answers.v2_answer_id.
            case 2:
            case 3:
            case 4:
                addColumnIfNotExists(database, "answers", "v2_answer_id", "INTEGER");
            case 5:
                addColumnIfNotExists(database, "app", "last_forced_mobile_data_reset_at", "INTEGER");
                addColumnIfNotExists(database, "mathml_images", "url_content", "TEXT");
            case 6:
                addColumnIfNotExists(database, "flashcards", "question_type", "TEXT");
                addColumnIfNotExists(database, "flashcards", "blank_text_columns", "INTEGER");
                // Removes the stored sync record keyed by the flashcards content URI's last path
                // segment, so sync_history no longer holds a record for that asset.
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                addColumnIfNotExists(database, "flashcard_states", "raw_answer_data", "TEXT");
            case 7:
                // Creates four delete triggers at once. flashcard_delete here names
                // flashcards_attachments, which this path only creates in case 21, where the
                // trigger is rebuilt.
                createFlashcardDeleteTrigger(database);
                createCaseDeleteTrigger(database);
                createMnemonicDeleteTrigger(database);
                createWebPageDeleteTrigger(database);
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Mnemonics.CONTENT_URI.getLastPathSegment() + "';");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.WebPages.CONTENT_URI.getLastPathSegment() + "';");
            case 8:
                addColumnIfNotExists(database, "user", "first_name", "TEXT");
                addColumnIfNotExists(database, "user", "last_name", "TEXT");
            case 9:
                addColumnIfNotExists(database, "purchase_receipts", "purchased_price", "INTEGER");
                addColumnIfNotExists(database, "purchase_receipts", "purchased_currency", "TEXT");
                addColumnIfNotExists(database, "purchase_receipts", "purchased_at", "INTEGER");
            case 10:
                addColumnIfNotExists(database, "cases", "button_text", "TEXT");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
            case 11:
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
            case 12:
                // Rebuilds the purchase tables with their latest layouts, losing their rows, and
                // drops the old receipts table; the receipts table is rebuilt again in case 14 and
                // once more in case 33.
                database.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                database.execSQL("DROP TABLE IF EXISTS 'purchase_orders_categories'");
                database.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseOrderTableAndIndex(database);
                createPurchaseOrdersCategoriesTableAndIndex(database);
                createPurchaseOrderDeleteTrigger(database);
                createPurchaseReceiptStateTableWithIndexDBVersion15(database);
                createPurchaseOrderTypesTable(database);
                createPurchaseOrderTypesIndex(database);
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");
            case 13:
                addColumnIfNotExists(database, "categories", "published", "INTEGER DEFAULT 1");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                database.execSQL("DELETE FROM sync_history WHERE asset_uri='"
                        + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");
            case 14:
                // Adds the navigation tables with V1 items and the purchase order link table, then
                // clears every sync record at once by dropping sync_history.
                database.execSQL("DROP TABLE IF EXISTS 'purchase_receipts'");
                createPurchaseReceiptStateTableWithIndexDBVersion15(database);
                createNavigationIconsTable(database);
                createNavigationIconsIndex(database);
                createNavigationItemsTableV1(database);
                createNavigationItemsIndex(database);
                createNavigationGroupsTable(database);
                createNavigationGroupsIndex(database);
                createPurchaseOrdersNavigationItemsTable(database);
                createPurchaseOrdersNavigationItemsIndex(database);
                // After this rebuild, sync_history holds only what later steps write, starting
                // with the five priority requests below.
                database.execSQL("DROP TABLE IF EXISTS 'sync_history'");
                createSyncHistoryTable(database);
                createSyncHistoryIndex(database);
                // The first requestModelSync calls of the switch. They must come after the
                // sync_history rebuild above, because each one inserts into that table.
                requestModelSync(database, NavigationItemAsset.class, true);
                requestModelSync(database, NavigationIconAsset.class, true);
                requestModelSync(database, NavigationGroupAsset.class, true);
                requestModelSync(database, PurchaseOrderAsset.class, true);
                requestModelSync(database, PurchaseOrderTypeAsset.class, true);
            case 15:
                // Keyed by account_name; case 33 drops this table and rebuilds it keyed by
                // user_id.
                createSyncUserHistoryTableWithIndexDBVersion16(database);
            case 16:
            case 17:
                addColumnIfNotExists(database, "user", "sign_in_count", "INTEGER");
                // event_history is only dropped, with IF EXISTS; none of the builders here create
                // a table by that name.
                database.execSQL("DROP TABLE IF EXISTS 'event_history'");
                requestModelSync(database, ProductVarTypeAsset.class, true);
                requestModelSync(database, ProductVarAsset.class, true);
            case 18:
                // Dropping purchase_orders also drops every trigger on it, so
                // purchase_orders_delete is created again right after the rebuild.
                database.execSQL("DROP TABLE IF EXISTS 'purchase_orders'");
                createPurchaseOrderTableAndIndex(database);
                createPurchaseOrderDeleteTrigger(database);
                requestModelSync(database, PurchaseOrderAsset.class, true);
            case 19:
                // The image columns on flashcard_states are lost when case 33 and case 37 rebuild
                // that table, whose newer layouts declare them again.
                addColumnIfNotExists(database, "categories", "scratchpad_enabled", "INTEGER");
                addColumnIfNotExists(database, "flashcard_states", "image_id", "INTEGER");
                addColumnIfNotExists(database, "flashcard_states", "image_to_upload", "INTEGER DEFAULT 0");
                requestModelSync(database, CategoryAsset.class, true);
            case 20:
                database.execSQL("DROP TABLE IF EXISTS 'opened'");
            case 21:
                // Creates the attachment tables, then rebuilds flashcard_delete now that
                // flashcards_attachments exists for its body.
                createAttachmentsTableWithIndex(database);
                createPurchaseOrdersAttachmentsTableWithIndex(database);
                createFlashcardsAttachmentsTableWithIndex(database);
                database.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(database);
            case 22:
                addColumnIfNotExists(database, "answers", "raw_rationale", "TEXT");
                requestModelSync(database, AnswerAsset.class, false);
            case 23:
                database.execSQL("DROP TABLE IF EXISTS 'logger'");
            case 24:
                database.execSQL("DROP TABLE IF EXISTS 'menus'");
            case 25:
                createCrossSellsTableWithIndex(database);
            case 26:
                createHotspotsTableWithIndex(database);
            case 27:
                // Adds to the V1 navigation_items table from case 14; a table already in the V2
                // layout has the column, so nothing changes there.
                addColumnIfNotExists(database, "navigation_items", "theme_color_key", "TEXT");
                requestModelSync(database, NavigationItemAsset.class, true);
            case 28:
                createExhibitsTableWithIndex(database);
                addColumnIfNotExists(database, "flashcards", "exhibit_id", "INTEGER");
                requestModelSync(database, FlashcardAsset.class, false);
            case 29:
                createMnemonicSubtopicsTableWithIndex(database);
            case 30:
                addColumnIfNotExists(database, "answers", "correct_order", "INTEGER");
                requestModelSync(database, AnswerAsset.class, false);
            case 31:
                database.execSQL("DROP TABLE IF EXISTS 'standards'");
                database.execSQL("DROP TABLE IF EXISTS 'flashcards_partner_integration_standards'");
                database.execSQL("DROP TABLE IF EXISTS 'flashcards_test_alignment_standards'");
            case 32:
                database.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTrigger(database);
            case 33:
                // Every user-scoped table is emptied and rebuilt, and the active user preference
                // is cleared.
                updateTablesForUniqueUserIdDBVersion34(database);
            case 34:
                // Adds quizzes together with their link table and delete trigger; the trigger must
                // follow both tables.
                createUserQuizzesTableWithIndex(database);
                createUserQuizzesFlashcardsTableWithIndex(database);
                createUserQuizDeleteTrigger(database);
            case 35:
                createThemeTableWithIndex(database);
                // ALTER TABLE may add a REFERENCES column because its default is NULL; the theme
                // table is created first so the reference names an existing table.
                addColumnIfNotExists(database, "app", "theme_id", "INTEGER REFERENCES themes(id)");
                requestModelSync(database, AppAsset.class, true);
            case 36:
                addColumnIfNotExists(database, "app", "purchase_order_type_id", "INTEGER");
                requestModelSync(database, AppAsset.class, true);
            case 37:
                // Drops the old trigger, answer_statuses, answer_states and flashcard_states, then
                // rebuilds flashcard_states with flashcard_states_answers and a trigger aimed at
                // them. All stored flashcard states are lost.
                database.execSQL("DROP TRIGGER IF EXISTS 'flashcard_states_delete'");
                database.execSQL("DROP TABLE IF EXISTS 'answer_statuses'");
                database.execSQL("DROP TABLE IF EXISTS 'answer_states'");
                database.execSQL("DROP TABLE IF EXISTS 'flashcard_states'");
                createFlashcardStatesTableWithIndexDBVersion38(database);
                createFlashcardStatesAnswersTableWithIndexDBVersion38(database);
                createFlashcardStateDeleteTriggerDBVersion38(database);
            case 38:
                // Drops and rebuilds mnemonics_fts; flashcards_fts is created only if it does not
                // already exist.
                database.execSQL("DROP TABLE IF EXISTS 'mnemonics_fts'");
                createFtsTableMnemonics(database);
                createFtsTableFlashcards(database);
            case 39:
                addColumnIfNotExists(database, "user", "previewer", "INTEGER");
            case 40:
                // certifications gets the layout without is_trial, which case 65 adds. The trigger
                // must follow both tables it involves.
                createCertificationsTableWithIndex(database);
                createUserCertificationsTableWithIndex(database);
                createCertificationFlashcardsTableWithIndex(database);
                createUserCertificationsDeleteTrigger(database);
            case 41:
                addColumnIfNotExists(database, "flashcards", "seconds_per_question_delta", "INTEGER");
                requestModelSync(database, FlashcardAsset.class, false);
            case 42:
            case 43:
                // Categories gain image URL columns and a full-text table, and the monograph and
                // bookmark tables appear; the FTS builders come after the tables they read.
                addColumnIfNotExists(database, "categories", "large_image_url", "TEXT");
                addColumnIfNotExists(database, "categories", "small_image_url", "TEXT");
                createFtsTableCategories(database);
                requestModelSync(database, CategoryAsset.class, false);
                createBookmarksTableWithIndex(database);
                createMonographsTableWithIndex(database);
                createMonographDrugNamesTableWithIndex(database);
                createMonographCategoriesTableWithIndex(database);
                createFtsTableMonographs(database);
                createFtsTableMonographDrugNames(database);
            case 44:
                addColumnIfNotExists(database, "navigation_items", "active_name", "TEXT");
                addColumnIfNotExists(database, "navigation_items", "active_navigation_icon_id", "INTEGER");
                requestModelSync(database, NavigationItemAsset.class, false);
            case 45:
                addColumnIfNotExists(database, "user", "ab_test_opt_out", "INTEGER");
            case 46:
                createAnnotationsTableWithIndex(database);
                requestModelSync(database, AnnotationAsset.class, false);
            case 47:
                addColumnIfNotExists(database, "user_certifications", "next_questions_delivery_date", "INTEGER");
            case 48:
                createNotesTableWithIndex(database);
            case 49:
                createPurchaseOrdersFeaturesTableWithIndexAndTrigger(database);
                requestModelSync(database, PurchaseOrderAsset.class, false);
            case 50:
                createHighlightsTableWithIndex(database);
            case 51:
                // Adds topics and requests its sync. The topics full-text table follows in case
                // 52.
                createTopicsTableWithIndex(database);
                requestModelSync(database, TopicAsset.class, false);
            case 52:
                createFtsTableTopics(database);
            case 53:
                createTopicStatesTableWithIndex(database);
            case 54:
                addColumnIfNotExists(database, "purchase_receipts", "auto_renew", "INTEGER DEFAULT 0");
            case 55:
            case 56:
            case 57:
                createQuestionsAnsweredCountStatesTableWithIndex(database);
            case 58:
                // For purchase_orders built by case 12 or 18 the column already exists and is
                // skipped, while the priority sync request still runs.
                addColumnIfNotExists(database, "purchase_orders", "show_on_mobile", "INTEGER DEFAULT 0");
                requestModelSync(database, PurchaseOrderAsset.class, true);
            case 59:
                createAssetAssociationsTableWithIndex(database);
                requestModelSync(database, AssetAssociation.class, false);
            case 60:
                addColumnIfNotExists(database, "certifications", "sort_order", "INTEGER");
                requestModelSync(database, CertificationAsset.class, false);
            case 61:
                // Adds product associations, then drops app_topics and app_attachments, both with
                // IF EXISTS.
                createProductAssociationsTableWithIndex(database);
                requestModelSync(database, ProductAssociation.class, true);
                database.execSQL("DROP TABLE IF EXISTS 'app_topics'");
                database.execSQL("DROP TABLE IF EXISTS 'app_attachments'");
            case 62:
                addColumnIfNotExists(database, "user", "estimated_test_date", "INTEGER");
                addColumnIfNotExists(database, "user", "facebook_authentication_token", "TEXT");
            case 63:
                addColumnIfNotExists(database, "asset_associations", "sort_order", "INTEGER");
                requestModelSync(database, AssetAssociation.class, false);
            case 64:
                // The trigger is replaced before flashcards_categories is dropped, so at no point
                // does a flashcard delete reach a missing table.
                database.execSQL("DROP TRIGGER IF EXISTS 'flashcard_delete'");
                createFlashcardDeleteTriggerV65(database);
                database.execSQL("DROP TABLE IF EXISTS 'flashcards_categories'");
            case 65:
                // Brings certifications built in case 40 up to the layout onCreate uses.
                addColumnIfNotExists(database, "certifications", "is_trial", "INTEGER");
                requestModelSync(database, CertificationAsset.class, true);
            case 66:
                addColumnIfNotExists(database, "user", "expected_graduation_date", "INTEGER");
            case 67:
                addColumnIfNotExists(database, "user", "classification", "TEXT");
                addColumnIfNotExists(database, "purchase_orders", "user_classification", "TEXT");
                addColumnIfNotExists(database, "answers", "navigation_item_id", "INTEGER");
                // Adds columns to user, purchase_orders and answers, then the dashboard and
                // questionnaire tables and attachments_fts. The dashboard delete trigger only
                // arrives in case 78.
                createAppDashboardsTableWithIndex(database);
                createDashboardWidgetsTableWithIndex(database);
                createAppDashboardsDashboardWidgetsTableWithIndex(database);
                createQuestionnaireStateTableWithIndex(database);
                createFtsTableAttachments(database);
                requestModelSync(database, AppDashboardAsset.class, true);
                requestModelSync(database, DashboardWidgetAsset.class, true);
            case 68:
                addColumnIfNotExists(database, "user", "account_type", "TEXT");
            case 69:
                createGroupingsTableWithIndex(database);
                requestModelSync(database, GroupingAsset.class, false);
            case 70:
                addColumnIfNotExists(database, "app_dashboards_dashboard_widgets", "hidden", "INTEGER");
                requestModelSync(database, AppDashboardAsset.class, true);
            case 71:
                addColumnIfNotExists(database, "user", "institution", "TEXT");
            case 72:
                // Adds the user profile tables and classifications; the classification column
                // added in case 74 is already part of this layout.
                createUserProfileStatesTableWithIndex(database);
                createClassificationTableWithIndex(database);
                createUserProfileConfigurationTableWithIndex(database);
                requestModelSync(database, ClassificationAsset.class, false);
                requestModelSync(database, UserProfileConfigurationAsset.class, false);
            case 73:
                createLearningModulesTableWithIndex(database);
                createModuleSectionsTableWithIndex(database);
                createAssetAssociationStatesTableWithIndex(database);
                createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(database);
                // Learning modules, sections, association states and the order link table with its
                // trigger; then three priority sync requests, each sending a broadcast.
                requestModelSync(database, LearningModuleAsset.class, true);
                requestModelSync(database, ModuleSectionAsset.class, true);
                requestModelSync(database, PurchaseOrderAsset.class, true);
            case 74:
                addColumnIfNotExists(database, "classifications", "preferred_purchase_order_id", "INTEGER");
                requestModelSync(database, ClassificationAsset.class, true);
            case 75:
                addColumnIfNotExists(database, "user", "last_forced_mobile_data_reset_at", "INTEGER");
            case 76:
                // flashcard_states built in the v38 layout already has last_reset_at, so this step
                // changes nothing for those tables.
                addColumnIfNotExists(database, "flashcard_states", "last_reset_at", "INTEGER");
            case 77:
                addColumnIfNotExists(database, "user", "phone", "TEXT");
            case 78:
                // The app_dashboards table exists from case 67, so this step only adds the trigger
                // that clears dashboard links.
                createAppDashboardsDeleteTrigger(database);
            case 79:
                addColumnIfNotExists(database, "dashboard_widgets", "icon_attachment_id", "INTEGER");
                requestModelSync(database, DashboardWidgetAsset.class, false);
            case 80:
                // Adds decks, cards and their widget link table, followed by three priority sync
                // requests, one for each.
                createDecksTableWithIndex(database);
                createCardsTableWithIndex(database);
                createDashboardWidgetsDecksTableWithIndex(database);
                requestModelSync(database, DeckAsset.class, true);
                requestModelSync(database, CardAsset.class, true);
                requestModelSync(database, DashboardWidgetsDeckAsset.class, true);
            case 81:
                // For attachments built by createAttachmentsTableWithIndex in case 21, all four
                // columns already exist, so only the sync request has an effect.
                addColumnIfNotExists(database, "attachments", "small_content_url", "TEXT");
                addColumnIfNotExists(database, "attachments", "large_content_url", "TEXT");
                addColumnIfNotExists(database, "attachments", "small_custom_preview_url", "TEXT");
                addColumnIfNotExists(database, "attachments", "large_custom_preview_url", "TEXT");
                requestModelSync(database, AttachmentAsset.class, true);
            case 82:
                addColumnIfNotExists(database, "dashboard_widgets", "config", "TEXT");
                requestModelSync(database, DashboardWidgetAsset.class, true);
            case 83:
                // The last step. A new schema step goes after it as case 84, moving this break
                // below the new code so that cases still fall through.
                createAttachmentStatesTableWithIndex(database);
                break;
            // Reached when the stored version is 84 or higher, or 0; no schema work is done, but
            // syncContent below still runs.
            default:
                break;
        }
        // Called after every path through the switch, inside the upgrade transaction and before
        // onOpen enables recursive triggers.
        SyncUtils.syncContent();
    }

    /**
     * Holds table names and FROM expressions built from LEFT OUTER JOINs. Several joins put '?'
     * placeholders in their ON clauses, including some whose names do not end in _X. Those
     * placeholders come before any WHERE clause, so SQLite numbers them first, and their arguments
     * must lead the argument list in the order they appear.
     */
    public interface Tables {
        String FLASHCARDS = "flashcards";
        String CATEGORIES = "categories";
        /**
         * An alias rather than a table: CATEGORIES_JOIN_CATEGORIES uses it to name the second copy
         * of categories.
         */
        String CATEGORIES_CHILD = "categories_child";
        String CATEGORIES_MNEMONICS = "categories_mnemonics";
        String CATEGORY_TYPES = "category_types";
        String CASES = "cases";
        String IMAGES = "images";
        String MATHML_IMAGES = "mathml_images";
        String CASES_IMAGES = "cases_images";
        String MNEMONICS = "mnemonics";
        String FLASHCARDS_MNEMONICS = "flashcards_mnemonics";
        String MNEMONICS_IMAGES = "mnemonics_images";
        String FLASHCARDS_IMAGES = "flashcards_images";
        String SYNC_HISTORY = "sync_history";
        String PRODUCT_VARS = "product_vars";
        String PRODUCT_VAR_TYPES = "product_var_types";
        String APP = "app";
        String WEB_PAGES = "web_pages";
        String CATEGORIES_WEB_PAGES = "categories_web_pages";
        String EXAM_STRATEGIES = "exam_strategies";
        String STUDY_STRATEGIES = "study_strategies";
        String CATEGORY_STATUSES = "category_statuses";
        String FLASHCARD_STATUSES = "flashcard_statuses";
        String NAVIGATION_ICONS = "navigation_icons";
        String NAVIGATION_ITEMS = "navigation_items";
        String NAVIGATION_GROUPS = "navigation_groups";
        String PURCHASE_ORDERS = "purchase_orders";
        String PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
        String PURCHASE_ORDERS_FEATURES = "purchase_orders_features";
        String PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";
        String PURCHASE_ORDER_TYPES = "purchase_order_types";
        String THEMES = "themes";
        String ANSWERS = "answers";
        String ATTACHMENTS = "attachments";
        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
        String CROSS_SELLS = "cross_sells";
        String USER = "user";
        String CERTIFICATIONS = "certifications";
        /**
         * The Java name and the SQL name differ; this constant resolves to ase_flashcards.
         */
        String CERTIFICATION_FLASHCARDS = "ase_flashcards";
        String USER_CERTIFICATIONS = "user_certifications";
        String USER_QUIZZES = "user_quizzes";
        String USER_QUIZZES_FLASHCARDS = "user_quizzes_flashcards";
        String PRODUCT_ASSOCIATIONS = "product_associations";
        String USER_STATES = "user_states";
        String QUESTIONS_ANSWERED_COUNT_STATES = "questions_answered_count_states";
        String CATEGORY_STATES = "category_states";
        String FLASHCARD_STATES = "flashcard_states";
        String FLASHCARD_STATES_ANSWERS = "flashcard_states_answers";
        String SYNC_USER_HISTORY = "sync_user_history";
        String PURCHASE_RECEIPTS = "purchase_receipts";
        String EXHIBITS = "exhibits";
        String MODULE_SECTIONS = "module_sections";
        String LEARNING_MODULES = "learning_modules";
        String MNEMONIC_SUBTOPICS = "mnemonic_subtopics";
        String ANNOTATIONS = "annotations";
        String GROUPINGS = "groupings";
        /**
         * Alias for a second copy of asset_associations in the learning-module join.
         */
        String GROUPING_ASSET_ASSOCIATIONS = "grouping_asset_associations";
        String CATEGORIES_FTS = "categories_fts";
        String FLASHCARDS_FTS = "flashcards_fts";
        String MNEMONICS_FTS = "mnemonics_fts";
        String MONOGRAPHS_FTS = "monographs_fts";
        String TOPICS_FTS = "topics_fts";
        String MONOGRAPH_DRUG_NAMES_FTS = "monograph_drug_names_fts";
        String ATTACHMENTS_FTS = "attachments_fts";
        String MONOGRAPHS = "monographs";
        String MONOGRAPH_DRUG_NAMES = "monograph_drug_names";
        String MONOGRAPHS_CATEGORIES = "monographs_categories";
        String BOOKMARKS = "bookmarks";
        String TOPICS = "topics";
        String ASSET_ASSOCIATIONS = "asset_associations";
        String HOTSPOTS = "hotspots";

        // APP Dashboards
        String APP_DASHBOARDS = "app_dashboards";
        String DASHBOARD_WIDGETS = "dashboard_widgets";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS = "app_dashboards_dashboard_widgets";
        String QUESTIONNAIRE_STATE = "questionnaire_state";
        /**
         * Alias for a second copy of topics in TOPICS_JOIN_TOPICS_ROOT_... .
         */
        String TOPICS_ROOT = "topics_root";
        String TOPIC_STATES = "topic_states";
        String ASSET_ASSOCIATION_STATES = "asset_association_states";
        String HIGHLIGHTS = "highlights";
        String NOTES = "notes";

        // User Profile
        String CLASSIFICATIONS = "classifications";
        String USER_PROFILE_CONFIGURATION = "user_profile_configuration";
        String USER_PROFILE_STATES = "user_profile_states";

        // Attachments
        String ATTACHMENT_STATES = "attachment_states";

        // Decks and Cards
        String DECKS = "decks";
        String CARDS = "cards";
        String DASHBOARD_WIDGETS_DECKS = "dashboard_widgets_decks";

        // Compound Tables - Table Joins
        String APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE = "app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id";
        /**
         * Built from constant strings, so the result is itself a constant: "categories LEFT OUTER
         * JOIN categories AS categories_child ON
         * categories.id=categories_child.parent_category_id". Each parent appears once per child,
         * and once with NULL child columns if it has none.
         */
        String CATEGORIES_JOIN_CATEGORIES = CATEGORIES
                + " LEFT OUTER JOIN " + CATEGORIES
                + " AS " + CATEGORIES_CHILD
                + " ON " + Qualified.CATEGORIES_ID
                + "=" + Qualified.CATEGORIES_CHILD_PARENT_CATEGORY_ID;
        String CATEGORIES_MNEMONICS_JOIN_CATEGORIES = CATEGORIES_MNEMONICS
                + " LEFT OUTER JOIN " + CATEGORIES
                + " ON " + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID
                + "=" + Qualified.CATEGORIES_ID;
        String CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "categories_mnemonics LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        String CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "categories LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        String FLASHCARDS_MNEMONICS_JOIN_MNEMONICS = "flashcards_mnemonics LEFT OUTER JOIN mnemonics ON flashcards_mnemonics.mnemonic_id=mnemonics.id";
        String CATEGORIES_WEB_PAGES_JOIN_CATEGORIES = CATEGORIES_WEB_PAGES
                + " LEFT OUTER JOIN " + CATEGORIES
                + " ON " + Qualified.CATEGORIES_WEB_PAGES_CATEGORY_ID
                + "=" + Qualified.CATEGORIES_ID;
        String CATEGORIES_WEB_PAGES_JOIN_WEB_PAGES = "categories_web_pages LEFT OUTER JOIN web_pages ON categories_web_pages.web_page_id=web_pages.id";
        String CASES_IMAGES_JOIN_IMAGES = "cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id";
        String MNEMONICS_IMAGES_JOIN_IMAGES = "mnemonics_images LEFT OUTER JOIN images ON mnemonics_images.image_id=images.id";
        String FLASHCARDS_IMAGES_JOIN_IMAGES = "flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id";
        String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS = "flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id";
        String FLASHCARD_STATES_JOIN_IMAGES = "flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id";
        String FLASHCARD_STATES_JOIN_IMAGES_JOIN_FLASHCARD = FLASHCARD_STATES_JOIN_IMAGES
                + " LEFT OUTER JOIN " + FLASHCARDS
                + " ON " + Qualified.FLASHCARD_STATES_FLASHCARD_ID
                + "=" + Qualified.FLASHCARDS_ID;
        /**
         * One placeholder, for the user id. Because it sits in the ON clause, an attachment with
         * no state for that user still returns a row, with NULL state columns.
         */
        String ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = ATTACHMENTS
                + " LEFT OUTER JOIN " + ATTACHMENT_STATES
                + " ON " + Qualified.ATTACHMENTS_ID
                + "=" + Qualified.ATTACHMENT_STATES_ATTACHMENT_ID
                + " AND " + Qualified.ATTACHMENT_STATES_USER_ID
                + "=?";
        /**
         * Neither join filters by user, so a category with states or quizzes for several users
         * appears once per matching pair.
         */
        String CATEGORY_STATES_JOIN_CATEGORY = "category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id";
        String CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_CATEGORIES_MNEMONICS_JOIN_MNEMONICS = "category_types LEFT OUTER JOIN categories ON category_types.id=categories.category_type_id LEFT OUTER JOIN categories_mnemonics ON categories.id=categories_mnemonics.category_id LEFT OUTER JOIN mnemonics ON categories_mnemonics.mnemonic_id=mnemonics.id";
        String CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS = "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id";
        /**
         * The product_associations join requires both the category and the state's flashcard to
         * match. flashcard_states is not filtered by user here.
         */
        String CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS = "categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id";
        /**
         * IS 0 matches only rows whose category_id is 0; a NULL category_id does not match.
         * Flashcards with no such association still appear, with NULL association columns.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL = "flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        /**
         * Three placeholders, in order: the flashcard_states user, the category_states user and
         * the bookmarks user. The last join uses a scalar subquery that yields the id of the first
         * association it finds between a 'Standard' grouping and this flashcard, where the
         * grouping also has a visible category-0 product association. That gives at most one
         * association row per flashcard row.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN asset_associations ON asset_associations.id=( SELECT asset_associations.id FROM groupings LEFT OUTER JOIN asset_associations ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL LEFT OUTER JOIN product_associations ON product_associations.asset_id=asset_associations.asset_a_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0 AND product_associations.visibility IS 1 WHERE groupings.id IS NOT NULL  AND groupings.grouping_type='Standard' AND asset_associations.id IS NOT NULL  AND product_associations.id IS NOT NULL )";
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL = "topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL = "attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        /**
         * Filtering by user, status and deleted in the ON clause rather than WHERE keeps topics
         * that have no viewed state for the user. Those topics come back with NULL topic_states
         * columns instead of being dropped.
         */
        String TOPICS_JOIN_TOPICS_STATES = "topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES = "topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        /**
         * COLLATE NOCASE applies to that comparison, so a context stored as 'Rationale' or
         * 'RATIONALE' still matches.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        /**
         * Matches associations whose topic-side context equals 'asset tray' in any letter case.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE";
        /**
         * The parentheses keep the OR inside the join condition: a topic-side context that is NULL
         * or equal to 'primary action' in any case both match.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION = "asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)";
        /**
         * One placeholder, for the user id. Association rows of other types stay in the result
         * with NULL state columns, since the type test is part of the ON clause.
         */
        String ASSET_ASSOCIATIONS_TYPE_MODULE_SECTIONS_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_TOPIC_STATES_USER_ID_X = "bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String BOOKMARKS_USER_ID_X_JOIN_MONOGRAPHS = "bookmarks LEFT OUTER JOIN monographs ON bookmarks.bookmarkable_id=monographs.id AND bookmarks.bookmarkable_type='Monograph' AND bookmarks.user_id=? AND bookmarks.deleted=0";
        String PRODUCT_ASSOCIATIONS_TYPE_INTERACTIVE_CASE_STUDIES_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'";
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'";
        /**
         * Follows each module section to its associations, then through an alias to the flashcard
         * or topic associations of any linked Grouping. The final join takes the user's state for
         * either level of association, so one placeholder binds the user id.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?";
        /**
         * asset_type is unqualified; attachments has no column of that name, so it resolves to
         * cards.asset_type.
         */
        String CARDS_JOIN_ATTACHMENTS = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment'";
        String CARDS_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id";
        /**
         * One placeholder, for the attachment_states user. asset_type resolves to cards.asset_type
         * in each join, since attachments, topics and decks declare no such column.
         */
        String CARDS_JOIN_ASSET_USER_ID_X = "cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck'";
        String DECKS_JOIN_ATTACHMENTS = DECKS
                + " LEFT OUTER JOIN " + ATTACHMENTS
                + " ON " + Qualified.DECKS_ICON_ID
                + "=" + Qualified.ATTACHMENTS_ID;
        /**
         * Built from constants: dashboard_widgets_decks joined to decks on deck_id, then to
         * attachments on decks.icon_id, so each widget's decks come with their icon attachment.
         */
        String DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS = DASHBOARD_WIDGETS_DECKS
                + " LEFT OUTER JOIN " + DECKS
                + " ON " + Qualified.DASHBOARD_WIDGETS_DECKS_DECK_ID
                + "=" + Qualified.DECKS_ID
                + " LEFT OUTER JOIN " + ATTACHMENTS
                + " ON " + Qualified.DECKS_ICON_ID
                + "=" + Qualified.ATTACHMENTS_ID;
        String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS = "product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        /**
         * purchase_receipts.purchase_order_id is TEXT while purchase_orders.id is INTEGER. SQLite
         * applies numeric affinity to the TEXT side before comparing, so a stored '12' matches id
         * 12.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS = PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE
                + " LEFT OUTER JOIN " + PURCHASE_RECEIPTS
                + " ON purchase_orders.id"
                + "=" + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS = "purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_ATTACHMENTS = "purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        /**
         * Same TEXT to INTEGER comparison, here against
         * purchase_orders_categories.purchase_order_id, which matches the same way.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES = PURCHASE_RECEIPTS
                + " LEFT OUTER JOIN " + PURCHASE_ORDERS_CATEGORIES
                + " ON " + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID
                + "=" + Qualified.PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID;
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'";
        /**
         * Extends the receipt-to-category join to the monographs in each purchased category,
         * through monographs_categories.category_id.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_MONOGRAPHS_CATEGORIES = PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES
                + " LEFT OUTER JOIN " + MONOGRAPHS_CATEGORIES
                + " ON " + Qualified.PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID
                + "=" + Qualified.MONOGRAPH_CATEGORIES_CATEGORY_ID;
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD = "purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_CATEGORIES_MNEMONICS = PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES
                + " LEFT OUTER JOIN " + CATEGORIES_MNEMONICS
                + " ON " + Qualified.PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID
                + "=" + Qualified.CATEGORIES_MNEMONICS_CATEGORY_ID;
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES = PURCHASE_RECEIPTS
                + " LEFT OUTER JOIN " + PURCHASE_ORDERS_FEATURES
                + " ON " + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID
                + "=" + Qualified.PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID;
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES = PURCHASE_RECEIPTS
                + " LEFT OUTER JOIN " + PURCHASE_ORDERS_LEARNING_MODULES
                + " ON " + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID
                + "=" + Qualified.PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID;
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_NAVIGATION_ITEMS = PURCHASE_RECEIPTS
                + " LEFT OUTER JOIN " + PURCHASE_ORDERS_NAVIGATION_ITEMS
                + " ON " + Qualified.PURCHASE_RECEIPTS_PURCHASE_ORDER_ID
                + "=" + Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID;
        String USER_QUIZZES_JOIN_CATEGORY_STATES = "user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id";
        /**
         * One placeholder, for the user id. States are also matched on the quiz's own category_id,
         * so a flashcard's states from other categories are left out.
         */
        String USER_QUIZZES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = "user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?";
        /**
         * Two placeholders: the flashcard_states category id first, then the user id, in that
         * order.
         */
        String CERTIFICATION_FLASHCARDS_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = CERTIFICATION_FLASHCARDS
                + " LEFT OUTER JOIN " + FLASHCARDS
                + " ON " + Qualified.CERTIFICATION_FLASHCARDS_ID + "=" + Qualified.FLASHCARDS_ID
                + " LEFT OUTER JOIN " + FLASHCARD_STATES
                + " ON " + Qualified.CERTIFICATION_FLASHCARDS_ID + "=" + Qualified.FLASHCARD_STATES_FLASHCARD_ID
                + " AND " + Qualified.FLASHCARD_STATES_CATEGORY_ID + "=?"
                + " AND " + Qualified.FLASHCARD_STATES_USER_ID + "=?";
        String USER_CERTIFICATIONS_JOIN_CERTIFICATIONS = USER_CERTIFICATIONS
                + " LEFT OUTER JOIN " + CERTIFICATIONS
                + " ON " + Qualified.USER_CERTIFICATIONS_CERTIFICATION_ID + "=" + Qualified.CERTIFICATIONS_ID;
        /**
         * Built from constants: each monograph once per linked category, or once with NULL
         * category columns when it has none.
         */
        String MONOGRAPHS_JOIN_MONOGRAPHS_CATEGORIES_JOIN_CATEGORIES = MONOGRAPHS
                + " LEFT OUTER JOIN " + MONOGRAPHS_CATEGORIES
                + " ON " + Qualified.MONOGRAPH_ID
                + "=" + Qualified.MONOGRAPH_CATEGORIES_MONOGRAPH_ID
                + " LEFT OUTER JOIN " + CATEGORIES
                + " ON " + Qualified.MONOGRAPH_CATEGORIES_CATEGORY_ID
                + "=" + Qualified.CATEGORIES_ID;
        String MONOGRAPH_DRUG_NAMES_JOIN_MONOGRAPHS_CATEGORIES_JOIN_CATEGORIES = MONOGRAPH_DRUG_NAMES
                + " LEFT OUTER JOIN " + MONOGRAPHS_CATEGORIES
                + " ON " + Qualified.MONOGRAPH_DRUG_NAMES_MONOGRAPH_ID
                + "=" + Qualified.MONOGRAPH_CATEGORIES_MONOGRAPH_ID
                + " LEFT OUTER JOIN " + CATEGORIES
                + " ON " + Qualified.MONOGRAPH_CATEGORIES_CATEGORY_ID
                + "=" + Qualified.CATEGORIES_ID;
        String APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS = "app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id";
        String USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = USER_PROFILE_CONFIGURATION
                + " LEFT OUTER JOIN " + CLASSIFICATIONS
                + " ON " + Qualified.USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID
                + "=" + Qualified.CLASSIFICATION_ID;
        /**
         * Links each profile state to its configuration by key equal to user_profile_column_name,
         * then to that configuration's classification.
         */
        String USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = USER_PROFILE_STATES
                + " LEFT OUTER JOIN " + USER_PROFILE_CONFIGURATION
                + " ON " + Qualified.USER_PROFILE_STATES_KEY
                + "=" + Qualified.USER_PROFILE_CONFIGURATION_USER_PROFILE_COLUMN_NAME
                + " LEFT OUTER JOIN " + CLASSIFICATIONS
                + " ON " + Qualified.USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID
                + "=" + Qualified.CLASSIFICATION_ID;
    }

    private interface References {
        String CATEGORY_ID = "REFERENCES categories(id)";
        String CASE_ID = "REFERENCES cases(id)";
        String MNEMONIC_ID = "REFERENCES mnemonics(id)";
        String IMAGE_ID = "REFERENCES images(id)";
        String WEB_PAGE_ID = "REFERENCES web_pages(id)";
        String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
        String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
        String PURCHASE_ORDER_TYPE_ID = "REFERENCES purchase_order_types(id)";
        String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
        String FLASHCARD_ID = "REFERENCES flashcards(id)";
        String ANSWER_ID = "REFERENCES answers(id)";
        String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
        String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
        String ATTACHMENTS_ID = "REFERENCES attachments(id)";
        String ATTACHMENT_ID = "REFERENCES attachments(id)";
        String CERTIFICATION_ID = "REFERENCES certifications(id)";
        String THEME_ID = "REFERENCES themes(id)";
        String LEARNING_MODULE_ID = "REFERENCES learning_modules(id)";
        String USER_CERTIFICATION_ID = "REFERENCES user_certifications(id)";
        String TOPIC_ID = "REFERENCES topics(id)";
        String USER_QUIZ_ID = "REFERENCES user_quizzes(_id)";
    }

    /**
     * Table-qualified column names for use where joined tables share a column name such as id or
     * category_id. The join constants in Tables concatenate them into ON clauses.
     */
    private interface Qualified {
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_APP_DASHBOARDS_ID = "app_dashboards_dashboard_widgets.app_dashboard_id";
        String DASHBOARD_WIDGETS_DECKS_DECK_ID = "dashboard_widgets_decks.deck_id";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";
        String USER_QUIZZES_FLASHCARDS_FLASHCARD_ID = "user_quizzes_flashcards.flashcard_id";
        String FLASHCARD_STATES_CATEGORY_ID = "flashcard_states.category_id";
        String FLASHCARD_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARD_STATES_IMAGE_ID = "flashcard_states.image_id";
        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";
        String FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID = "flashcard_states_answers.flashcard_state_id";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";

        // Attachment States
        String ATTACHMENT_STATES_ATTACHMENT_ID = "attachment_states.attachment_id";
        String ATTACHMENT_STATES_USER_ID = "attachment_states.user_id";
        String ATTACHMENTS_ID = "attachments.id";

        // Topics
        String TOPICS_ID = "topics.id";
        String TOPICS_ROOT_ID = "topics_root.id";

        // Asset Association States
        String ASSET_ASSOCIATION_STATES_ASSET_ASSOCIATION_ID = "asset_association_states.asset_association_id";
        String ASSET_ASSOCIATION_STATES_STATE = "asset_association_states.state";
        String ASSET_ASSOCIATION_STATES_USER_ID = "asset_association_states.user_id";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ASSET_A_TYPE = "asset_associations.asset_a_type";
        String ASSET_ASSOCIATIONS_ASSET_A_CONTEXT = "asset_associations.asset_a_context";
        String ASSET_ASSOCIATIONS_ASSET_B_ID = "asset_associations.asset_b_id";
        String ASSET_ASSOCIATIONS_ASSET_B_TYPE = "asset_associations.asset_b_type";
        String ASSET_ASSOCIATIONS_ASSET_B_CONTEXT = "asset_associations.asset_b_context";
        String ASSET_ASSOCIATIONS_ORDER = "asset_associations.sort_order";

        // Category
        String CATEGORIES_ID = "categories.id";
        String CATEGORIES_CHILD_PARENT_CATEGORY_ID = "categories_child.parent_category_id";

        //Category Mnemonic
        String CATEGORIES_MNEMONICS_CATEGORY_ID = "categories_mnemonics.category_id";
        String CATEGORIES_MNEMONICS_MNEMONIC_ID = "categories_mnemonics.mnemonic_id";

        //Category Web Pages
        String CATEGORIES_WEB_PAGES_CATEGORY_ID = "categories_web_pages.category_id";
        String CATEGORIES_WEB_PAGES_WEB_PAGE_ID = "categories_web_pages.web_page_id";

        //Case Images
        String CASES_IMAGES_CASE_ID = "cases_images.case_id";
        String CASES_IMAGES_IMAGE_ID = "cases_images.image_id";

        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";
        String FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID = "flashcards_attachments.attachment_id";

        //Flashcards Mnemonic
        String FLASHCARDS_MNEMONICS_FLASHCARD_ID = "flashcards_mnemonics.flashcard_id";
        String FLASHCARDS_MNEMONICS_MNEMONIC_ID = "flashcards_mnemonics.mnemonic_id";

        //Flashcards Images
        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String FLASHCARDS_IMAGES_IMAGE_ID = "flashcards_images.image_id";

        //Mnemonics Images
        String MNEMONICS_IMAGES_MNEMONIC_ID = "mnemonics_images.mnemonic_id";
        String MNEMONICS_IMAGES_IMAGE_ID = "mnemonics_images.image_id";

        //CategoryType
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORY_TYPES_ID = "category_types.id";

        //Product Associations
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";

        //Product Var Types
        String PRODUCT_VAR_TYPES_ID = "product_var_types.id";

        //Flashcards
        String FLASHCARDS_ID = "flashcards.id";

        //Bookmark
        String BOOKMARKS_BOOKMARKABLE_ID = "bookmarks.bookmarkable_id";
        String BOOKMARKS_BOOKMARKABLE_TYPE = "bookmarks.bookmarkable_type";
        String BOOKMARKS_CONTEXT_ID = "bookmarks.context_id";
        String BOOKMARKS_CONTEXT_TYPE = "bookmarks.context_type";
        String BOOKMARKS_USER_ID = "bookmarks.user_id";
        String BOOKMARKS_DELETED = "bookmarks.deleted";

        //Purchase Orders
        String PURCHASE_ORDERS_PURCHASE_ODER_TYPE_ID = "purchase_orders.purchase_order_type_id";

        //Purchase Orders Categories
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";

        //Purchase Orders Navigation Items
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";

        //Purchase Orders Features
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";

        //Purchase Orders Learning Modules
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";

        //Purchase Receipts
        String PURCHASE_RECEIPTS_PURCHASE_ORDER_ID = "purchase_receipts.purchase_order_id";

        //Navigation Items
        String NAVIGATION_ITEMS_RESOURCE_ID = "navigation_items.resource_id";

        //Cards
        String CARDS_ASSET_ID = "cards.asset_id";
        /**
         * DECKS_ID and DECK_ID hold the same text, so either yields the same SQL.
         */
        String DECKS_ID = "decks.id";
        String DECK_ID = "decks.id";
        String DECKS_ICON_ID = "decks.icon_id";

        //Certification Flashcards
        String CERTIFICATION_FLASHCARDS_ID = "ase_flashcards.id";
        String CERTIFICATION_FLASHCARDS_USER_CERTIFICATION_ID = "ase_flashcards.user_certification_id";

        //User Certification
        String USER_CERTIFICATIONS_CERTIFICATION_ID = "user_certifications.certification_id";

        String CERTIFICATIONS_ID = "certifications.id";

        //Groupings
        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        //Module Sections
        String MODULE_SECTIONS_ID = "module_sections.id";
        String MODULE_SECTIONS_LEARNING_MODULE_ID = "module_sections.learning_module_id";

        //Learning Modules
        String LEARNING_MODULES_ID = "learning_modules.id";

        //Monograph
        String MONOGRAPH_ID = "monographs.id";
        String MONOGRAPH_DRUG_NAMES_MONOGRAPH_ID = "monograph_drug_names.monograph_id";

        // Monograph Categories
        String MONOGRAPH_CATEGORIES_MONOGRAPH_ID = "monographs_categories.monograph_id";
        String MONOGRAPH_CATEGORIES_CATEGORY_ID = "monographs_categories.category_id";

        // User Profile
        String CLASSIFICATION_ID = "classifications.id";
        String USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID = "user_profile_configuration.classification_id";
        String USER_PROFILE_CONFIGURATION_USER_PROFILE_COLUMN_NAME = "user_profile_configuration.user_profile_column_name";
        String USER_PROFILE_STATES_KEY = "user_profile_states.key";
    }

    /**
     * Each string is the name used in a CREATE TRIGGER statement above; a DROP TRIGGER must use
     * the same name, as cases 21, 32, 37 and 64 do in literal form.
     */
    private interface Triggers {
        String CASE_DELETE = "case_delete";
        String MNEMONIC_DELETE = "mnemonic_delete";
        String WEBPAGE_DELETE = "webpage_delete";
        String PURCHASE_ORDERS_DELETE = "purchase_orders_delete";
        String FLASHCARD_DELETE = "flashcard_delete";
        String FLASHCARD_STATES_DELETE = "flashcard_states_delete";
        String USER_QUIZZES_DELETE = "user_quizzes_delete";
        String USER_CERTIFICATIONS_DELETE = "user_certifications_delete";
        String PURCHASE_ORDERS_LEARNING_MODULES_DELETE = "purchase_orders_learning_modules_delete";
        String PURCHASE_ORDERS_FEATURES_DELETE = "purchase_orders_features_delete";
        String APP_DASHBOARDS_DELETE = "app_dashboards_delete";
    }

    // Applied to any full text search tables
    public interface BaseFtsColumns {
        /**
         * In FTS4 docid is the rowid. For the external-content tables here it equals the content
         * table's rowid, which is the id column, so search hits map back to rows by this value.
         */
        String DOCID = "docid";
    }

    /**
     * Questionnaire State Table
     */
    public interface QuestionnaireState {
        /**
         * Column names of questionnaire_state; they must match
         * createQuestionnaireStateTableWithIndex, including hlt_user_id as spelled there.
         */
        String QUESTION_ID = "question_id";
        String TIMESTAMP = "timestamp";
        String RESPONSE = "response";
        String HLT_USER_ID = "hlt_user_id";
        String QUESTIONNAIRE_ID = "questionnaire_id";
    }

    /**
     * APP Dashboards Dashboard Widgets
     */
    public interface AppDashboardsDashboardWidgets {
        /**
         * Column names of the dashboard link table; HIDDEN exists on tables built by the builder
         * or added by upgrade case 70.
         */
        String APP_DASHBOARD_ID = "app_dashboard_id";
        String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
        String SORT_ORDER = "sort_order";
        String HIDDEN = "hidden";
    }

    /**
     * MonographsCategories table
     */
    public interface MonographsCategories {
        /**
         * Both names must match monographs_categories, whose pair is unique.
         */
        String MONOGRAPH_ID = "monograph_id";
        String CATEGORY_ID = "category_id";
    }

    /**
     * Purchase Orders Learning Modules table
     */
    public interface PurchaseOrdersLearningModules {
        /**
         * Rows here are removed by purchase_orders_learning_modules_delete when their order is
         * deleted.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String LEARNING_MODULE_ID = "learning_module_id";
    }

    /**
     * Purchase Orders Features table
     */
    public interface PurchaseOrdersFeatures {
        /**
         * Rows here are removed by purchase_orders_features_delete when their order is deleted;
         * feature is NOT NULL.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String FEATURE = "feature";
    }

    /**
     * Purchase Orders Attachments table
     */
    public interface PurchaseOrdersAttachments {
        /**
         * Column names for purchase_orders_attachments, unique per pair.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    /**
     * Purchase Orders Navigation Items table
     */
    public interface PurchaseOrdersNavigationItems {
        /**
         * Column names for the order to navigation-item link table, which purchase_orders_delete
         * clears for a deleted order.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
    }

    /**
     * Purchase Orders Categories table
     */
    public interface PurchaseOrdersCategories {
        /**
         * Column names for the order-to-category link table, which purchase_orders_delete also
         * clears for a deleted order.
         */
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String CATEGORY_ID = "category_id";
    }

    /**
     * Mnemonics Images table
     */
    public interface MnemonicsImages {
        /**
         * Rows with a given MNEMONIC_ID are removed by mnemonic_delete.
         */
        String MNEMONIC_ID = "mnemonic_id";
        String IMAGE_ID = "image_id";
    }

    /**
     * Category Web Pages table
     */
    public interface CategoriesWebPages {
        /**
         * Rows with a given WEB_PAGE_ID are removed by webpage_delete.
         */
        String CATEGORY_ID = "category_id";
        String WEB_PAGE_ID = "web_page_id";
    }

    /**
     * Category Mnemonic table
     */
    public interface CategoriesMnemonics {
        /**
         * Rows with a given MNEMONIC_ID are removed by mnemonic_delete.
         */
        String CATEGORY_ID = "category_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    /**
     * Case Images table
     */
    public interface CasesImages {
        /**
         * Rows with a given CASE_ID are removed by case_delete.
         */
        String CASE_ID = "case_id";
        String IMAGE_ID = "image_id";
    }

    /**
     * Column names for flashcards_attachments; each (flashcard_id, attachment_id) pair is unique,
     * and flashcard_delete clears a flashcard's rows.
     */
    public interface FlashcardsAttachments {
        String FLASHCARD_ID = "flashcard_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    /**
     * Flashcards Mnemonics table
     */
    public interface FlashcardsMnemonics {
        /**
         * Rows for a deleted flashcard are removed by flashcard_delete.
         */
        String FLASHCARD_ID = "flashcard_id";
        String MNEMONIC_ID = "mnemonic_id";
    }

    /**
     * Flashcards Images table
     */
    public interface FlashcardsImages {
        /**
         * Rows for a deleted flashcard are removed by flashcard_delete.
         */
        String FLASHCARD_ID = "flashcard_id";
        String IMAGE_ID = "image_id";
    }

    /**
     * USER_QUIZ_ID holds user_quizzes._id, the column user_quizzes_delete compares against.
     */
    public interface UserQuizzesFlashcards {
        String USER_QUIZ_ID = "user_quiz_id";
        String FLASHCARD_ID = "flashcard_id";
    }

    /**
     * FLASHCARD_STATE_ID holds flashcard_states._id; with recursive triggers on, these rows also
     * go when their state row is replaced.
     */
    public interface FlashcardStatesAnswers {
        String FLASHCARD_STATE_ID = "flashcard_state_id";
        String ANSWER_ID = "answer_id";
    }
}
