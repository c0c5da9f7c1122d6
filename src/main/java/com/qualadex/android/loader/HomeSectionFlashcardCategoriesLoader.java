/*
 * Builds a home-screen section of category-based content, chosen by the section's navigation
 * destination string. loadSectionData loads the root category type named by the section's resource
 * id and collects either its root categories or its quizzes. Each category is grown into a group
 * with its subcategories and split into purchased and available parts using PurchaseOrderHelper
 * data. It then becomes one navigation item pointing to a deeper category level, the content
 * itself, or the upgrade screen. Content totals come from getCategoryFlashcardCounts, which
 * batches category ids into IN queries that getFlashcardCount sends to a provider URI picked by
 * the same destination. Finally the section's own counters are set and items are reordered with
 * purchased ones first.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HomeSectionFlashcardCategoriesLoader extends HomeSectionBaseLoader {

    public HomeSectionFlashcardCategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);

        Debug.v();
    }

    /**
     * Sums provider row counts for the given categories, one count query per batch of ids. For
     * example, a list of 3 categories gives a single query with three placeholders.
     */
    private int getCategoryFlashcardCounts(ArrayList<CategoryAsset> categories) {
        // Upper bound on the number of ids bound into one IN clause, which keeps each query under
        // SQLite's variable limit.
        final int MAX_SELECTION_ARGS = 50;
        int count = 0;

        // Determine column to search depending on destination.
        String column;
        String selection;
        // The attachment, web page, mnemonic and topic destinations filter on a category_id
        // column. Every other destination filters on categories.id. These choices must stay in
        // step with the URIs picked in getFlashcardCount.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "attachment_categories":
                column = "category_id";
                break;
            case "web_page_categories":
                column = "category_id";
                break;
            case "mnemonic_categories":
                column = "category_id";
                break;
            case "topic_categories":
                column = "category_id";
                break;
            default:
                column = "categories.id";
                break;
        }

        // Split categories sets so that we don't exceed the SQLITE_LIMIT_VARIABLE_NUMBER when running queries.
        List<List<CategoryAsset>> splitCategorySets = Utils.split(categories, MAX_SELECTION_ARGS);
        for (List<CategoryAsset> splitCategorySet : splitCategorySets) {
            // Generate selection query.
            int length = splitCategorySet.size();
            // The selection is rebuilt from scratch for each batch. Three ids 4, 9 and 12 give
            // "category_id IN(?,?,?)" with the arguments "4", "9" and "12".
            selection = column + " IN(";
            String[] selectionArgs = new String[length];
            for (int i = 0; i < length; i++) {
                selectionArgs[i] = String.valueOf(splitCategorySet.get(i).getId());
                selection += i == 0 ? "?" : ",?";
            }
            selection += ")";

            // Count each set.
            count += getFlashcardCount(selection, selectionArgs);
        }

        Debug.v("count: %d", count);
        return count;
    }

    /**
     * Runs one count(*) query and returns its first column, or 0 when the provider returns no
     * cursor or an empty one. The flashcards URI is the default, so flashcard_categories,
     * term_categories, flashcards and any other destination not listed below all count against it.
     */
    private int getFlashcardCount(@NonNull String selection, @NonNull String[] selectionArgs) {
        int count = 0;

        // Determine URI depending on destination.
        Uri uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "attachment_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                // For attachments, the IN clause is joined with MediaHelper's extra condition, so
                // only rows that also match it are counted.
                selection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;
            case "web_page_categories":
                uri = DatabaseContract.CategoriesWebPages.CONTENT_URI;
                break;
            case "mnemonic_categories":
                uri = DatabaseContract.CategoriesMnemonics.CONTENT_URI;
                break;
            case "topic_categories":
                uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                break;
        }

        // Query count.
        String[] projection = {"count(*) AS count"};
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            // The cursor is closed as soon as the value is read, whether or not a row came back.
            cursor.close();
        }

        return count;
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        Debug.v();
        // The start time feeds only the debug timing logs below.
        long startTime = System.currentTimeMillis();

        // Query root category type.
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        // The section's resource id is treated as a category type id. When no type is found, no
        // items or counters are built here, but the reordering at the end still runs over whatever
        // items data already holds.
        CategoryTypeAsset rootCategoryType = AssetHelper.loadCategoryType(resolver, mNavigationItemAsset.getResourceId());
        Debug.v("categoryType: %s", rootCategoryType);
        if (rootCategoryType != null) {
            Debug.v("Setup time: %s", System.currentTimeMillis() - startTime);

            // Query purchase orders.
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getPurchaseCategoryData(context);
            Debug.v("Purchase orders time: %s", System.currentTimeMillis() - startTime);

            ArrayList<CategoryAsset> categories = new ArrayList<>();

            // Collect root categories depending on destination and set flag indicating whether this section loads categories.
            boolean isCategoryMode = false;
            String destination = mNavigationItemAsset.getNavigationDestination();
            switch (destination) {
                case "quiz_categories":
                case "flashcard_categories":
                case "term_categories":
                case "topic_categories":
                case "web_page_categories":
                case "mnemonic_categories":
                case "attachment_categories":
                case "flashcards":
                    // Category destinations load the categories under the single root type id.
                    // isCategoryMode turns on subcategory loading below and is also passed to
                    // setupItemData.
                    categories.addAll(AssetHelper.loadCategories(resolver, new HashSet<Integer>() {{
                        add(rootCategoryType.getId());
                    }}, "0", null, null, false, false, false));
                    isCategoryMode = true;
                    break;
                case "quizzes":
                    // In quizzes mode each quiz is handled as a CategoryAsset, and isCategoryMode
                    // stays false, so no subcategories are loaded for it.
                    categories.addAll(AssetHelper.loadQuizzes(resolver, rootCategoryType));
                    break;
                default:
                    break;
            }

            // Process all root categories and collect subcategories.
            int purchasedValue = 0;
            int unpurchasedValue = 0;
            for (CategoryAsset category : categories) {
                Debug.v("Category: %s", category.getName());

                // Load subcategories if applicable.
                ArrayList<CategoryAsset> categoryGroup = new ArrayList<>();
                categoryGroup.add(category);
                if (isCategoryMode) {
                    if ("quiz_categories".equals(mNavigationItemAsset.getNavigationDestination())) {
                        // quiz_categories loads subcategories through the CategoryInfo overload;
                        // every other category destination loads them by plain category id.
                        categoryGroup.addAll(AssetHelper.loadCategorySubcategoriesRecursive(resolver, new CategoryInfo(category), true));
                    } else {
                        categoryGroup.addAll(AssetHelper.loadCategorySubcategoriesRecursive(resolver, category.getId()));
                    }
                }

                // Split categories into purchased and available (unpurchased) groups.
                int categoryGroupCount = categoryGroup.size();
                // The id array has one slot per group member, but only purchased members are
                // written. Unpurchased slots keep the default 0, so a group [10, 11, 12] with only
                // 11 purchased gives {0, 11, 0}.
                int[] categoryGroupIds = new int[categoryGroupCount];
                ArrayList<CategoryAsset> purchasedCategories = new ArrayList<>();
                ArrayList<CategoryAsset> unpurchasedCategories = new ArrayList<>();
                // The purchased check comes first, so an id found in both sets counts as
                // purchased. An id found in neither set is left out of both lists and of all
                // counts.
                for (int i = 0; i < categoryGroupCount; i++) {
                    CategoryAsset asset = categoryGroup.get(i);
                    if (purchaseData.purchasedCategoryIds.contains(asset.getId())) {
                        purchasedCategories.add(asset);
                        categoryGroupIds[i] = asset.getId();
                    } else if (purchaseData.availableCategoryIds.contains(asset.getId())) {
                        unpurchasedCategories.add(asset);
                    }
                }

                // Set purchased and unpurchased counts depending on destination.
                int purchasedCount;
                int unpurchasedCount;
                // For content destinations the counts are content rows inside the categories, not
                // numbers of categories.
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "flashcard_categories":
                    case "term_categories":
                    case "topic_categories":
                    case "web_page_categories":
                    case "mnemonic_categories":
                    case "attachment_categories":
                    case "flashcards":
                        purchasedCount = getCategoryFlashcardCounts(purchasedCategories);
                        unpurchasedCount = getCategoryFlashcardCounts(unpurchasedCategories);
                        purchasedValue += purchasedCount;
                        unpurchasedValue += unpurchasedCount;
                        break;

                    case "quiz_categories":
                        // Count subcategories without the root category itself.
                        purchasedCount = purchasedCategories.size() + (purchasedCategories.contains(category) ? -1 : 0);
                        purchasedValue += purchasedCount;
                        unpurchasedCount = unpurchasedCategories.size() + (unpurchasedCategories.contains(category) ? -1 : 0);
                        unpurchasedValue += unpurchasedCount;
                        // A purchased root category without subcategories counts as one quiz.
                        if (purchasedCategories.contains(category) && purchasedCount == 0 && unpurchasedCount == 0) {
                            purchasedValue++;
                        }
                        // An available root category without subcategories counts as one quiz.
                        if (unpurchasedCategories.contains(category) && unpurchasedCount == 0 && purchasedCount == 0) {
                            unpurchasedValue++;
                        }
                        break;

                    case "quizzes":
                        // Use the unpurchased count if applicable.  That is, if purchasedCount=1 then unpurchasedCount=0 and vice versa.
                        purchasedCount = purchasedCategories.contains(category) ? 1 : 0;
                        purchasedValue += purchasedCount;
                        // A quiz gives 1/0 when purchased, 0/1 when only available, and 0/0 when
                        // in neither set; a 0/0 quiz is skipped when items are built.
                        unpurchasedCount = purchasedCount == 0 && unpurchasedCategories.contains(category) ? 1 : 0;
                        unpurchasedValue += unpurchasedCount;
                        break;

                    default:
                        // Any destination not matched above ends with zero counts, and the item
                        // switch below adds no item for it.
                        purchasedCount = 0;
                        unpurchasedCount = 0;
                        break;
                }

                // For a leaf in quiz_categories this total can be 0 even though the section total
                // counted the leaf; the quiz_categories branch below handles that by passing a
                // total of 1 instead.
                int totalCount = purchasedCount + unpurchasedCount;
                NavigationItemAsset item = new NavigationItemAsset();
                // The item carries the section's id rather than the category's. The category
                // itself travels as the extra parcelable.
                item.setId(mNavigationItemAsset.getId());
                item.setName(category.getName());
                item.setExtraParcelable(category);

                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "flashcard_categories":
                    case "term_categories":
                    case "web_page_categories":
                    case "attachment_categories":
                    case "mnemonic_categories":
                    case "topic_categories":
                        // If we have content then continue.
                        if (totalCount > 0) {
                            // The boolean returned by setupItemData is used as the item's
                            // purchased state when choosing its destination.
                            boolean isPurchased = setupItemData(item, rootCategoryType, totalCount, purchasedCount, unpurchasedCount, isCategoryMode, true, true);
                            boolean isTopicDestination = "topic_categories".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination());
                            // If we have subcategories then we need to keep drilling down.
                            if (categoryGroupCount - 1 > 0) {
                                item.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInt(category.getId());
                            } else if (!isPurchased && !isTopicDestination) {
                                // User can not access so set to upgrade screen.
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                            } else {
                                // The purchased group ids, with zeros for unpurchased members, are
                                // the default extra ints. Attachments replace them with just the
                                // category's own id.
                                item.setExtraInts(categoryGroupIds);
                                // Pick the content destination for the category type.
                                switch (mNavigationItemAsset.getNavigationDestination()) {
                                    case "flashcard_categories":
                                        item.setNavigationDestination("flashcards");
                                        break;
                                    case "term_categories":
                                        item.setNavigationDestination("terminology");
                                        break;
                                    case "web_page_categories":
                                        item.setNavigationDestination("web_pages");
                                        break;
                                    case "attachment_categories":
                                        item.setNavigationDestination("attachments");
                                        item.setExtraInts(new int[]{category.getId()});
                                        break;
                                    case "mnemonic_categories":
                                        // More than one mnemonic opens the list for the category.
                                        // Exactly one opens the viewer directly, but only if
                                        // loading the category's mnemonics returns exactly one;
                                        // otherwise no destination is set in this branch.
                                        if (totalCount > 1) {
                                            item.setNavigationDestination("mnemonics");
                                            item.setResourceId(mNavigationItemAsset.getResourceId());
                                            item.setExtraInt(category.getId());
                                        } else {
                                            ArrayList<MnemonicAsset> mnemonics = AssetHelper.loadMnemonics(resolver, String.valueOf(category.getId()));
                                            if (mnemonics.size() == 1) {
                                                MnemonicAsset mnemonic = mnemonics.get(0);
                                                item.setNavigationDestination("internal_mnemonic_viewpager");
                                                item.setResourceId(mnemonic.getId());
                                                item.setExtraInts(new int[]{mnemonic.getId()});
                                            }
                                        }
                                        break;
                                    case "topic_categories":
                                        item.setNavigationDestination("topics");
                                        item.setExtraInt(category.getId());
                                        // With a single topic, navigate directly to it when possible.
                                        if (totalCount == 1) {
                                            if (purchasedCount == 1) {
                                                ArrayList<TopicAsset> topics = AssetHelper.loadTopicsForCategoryId(context, category.getId(), purchaseData);
                                                if (topics.size() == 1) {
                                                    TopicAsset asset = topics.get(0);
                                                    if (asset.isPurchased()) {
                                                        item.setNavigationDestination("topic");
                                                        item.setResourceId(asset.getId());
                                                    }
                                                }
                                            } else {
                                                // User can not access topics so set to upgrade screen.
                                                item.setNavigationDestination("upgrade");
                                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                                            }
                                        }
                                        break;
                                }
                            }
                            data.items.add(item);
                        }
                        break;

                    case "flashcards":
                        // If we are loading flashcard data then continue.
                        if (totalCount > 0) {
                            // Flashcard items open the flashcards screen with the purchased group
                            // ids when setupItemData reports a purchase, and go to the upgrade
                            // screen otherwise.
                            if (setupItemData(item, rootCategoryType, totalCount, purchasedCount, unpurchasedCount, isCategoryMode, true, true)) {
                                item.setNavigationDestination("flashcards");
                                item.setResourceId(mNavigationItemAsset.getResourceId());
                                item.setExtraInts(categoryGroupIds);
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                            }
                            data.items.add(item);
                        }
                        break;

                    case "quiz_categories":
                        // Unlike the other branches, quiz_categories adds an item even when
                        // totalCount is 0. Categories with subcategories drill down, and
                        // isCategoryMode is passed only when there is something to count.
                        if (categoryGroupCount - 1 > 0) {
                            item.setNavigationDestination("quiz_categories");
                            item.setResourceId(mNavigationItemAsset.getResourceId());
                            item.setExtraInt(category.getId());
                            setupItemData(item, rootCategoryType, totalCount, purchasedCount, unpurchasedCount, isCategoryMode && (totalCount > 0), true, true);
                        } else {
                            // A leaf quiz category is shown as one quiz: purchased 1 if the root
                            // itself is purchased, else 0, with unpurchased always 0. It opens the
                            // quiz or the upgrade screen, and the resource id is the category id
                            // in both cases.
                            boolean isPurchased = setupItemData(item, rootCategoryType, 1, purchasedCategories.contains(category) ? 1 : 0, 0, isCategoryMode && (totalCount > 0), true, true);
                            if (isPurchased) {
                                item.setNavigationDestination("quiz");
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                            }
                            item.setResourceId(category.getId());
                        }
                        data.items.add(item);
                        break;

                    case "quizzes":
                        // Only show quizzes that are purchased or available.
                        if (totalCount > 0) {
                            boolean isPurchased = setupItemData(item, rootCategoryType, totalCount, purchasedCount, unpurchasedCount, isCategoryMode, true, true);
                            if (isPurchased) {
                                item.setNavigationDestination("quiz");
                                item.setResourceId(category.getId());
                            } else {
                                item.setNavigationDestination("upgrade");
                                item.getExtraBundle().putString(context.getString(R.string.property_source_type), context.getString(R.string.property_upgrade_screen_source_home_screen_category_item_x, category.getId()));
                            }
                            data.items.add(item);
                        }
                        break;
                }
            }

            // Get total section progress and set the values.
            int totalCount = purchasedValue + unpurchasedValue;
            if (totalCount > 0) {
                setupItemData(mNavigationItemAsset, rootCategoryType, totalCount, purchasedValue, unpurchasedValue, isCategoryMode, false, false);
                data.subtext = mNavigationItemAsset.getExtraString();
                Debug.v("subtext: %s", data.subtext);
            }
        }

        // Order items with purchased items first.
        ArrayList<Asset> purchased = new ArrayList<>();
        ArrayList<Asset> unpurchased = new ArrayList<>();
        for (Asset asset : data.items) {
            NavigationItemAsset item = (NavigationItemAsset) asset;
            if (item.isPurchased()) {
                purchased.add(item);
            } else {
                unpurchased.add(item);
            }
        }
        data.items.clear();
        data.items.addAll(purchased);
        data.items.addAll(unpurchased);

        Debug.v("Loading time: %dms", System.currentTimeMillis() - startTime);
        return data;
    }

}
