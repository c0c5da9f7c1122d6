/*
 * Feeds a RecyclerView of user certifications, choosing one of three row layouts from each item's
 * certification state and filling in its title, credit progress, available question count and next
 * delivery text. The constructor reads the card title font size and the expiry time of the highest
 * paid, non-trial purchase order once, and every bind reuses both. setData replaces the list,
 * totals the available questions for in-progress and completed items, and redraws every row. Each
 * view holder reads its item from the shared list at its adapter position. Tapping a row opens the
 * certification screen, or for an unstarted one shows a dialog offering a support email.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.ui.ProgressRing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class HomeSectionUserCertificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Every element is cast to UserCertificationAsset in setData, getItemViewType and each bind,
	 * so the list must hold only that type or a ClassCastException follows.
	 */
	private ArrayList<Asset> mData = new ArrayList<>();

	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	/**
	 * Size in the unit-less form that TextView.setTextSize(float) reads as sp; it is set once in
	 * the constructor and applied to every title.
	 */
	private float mCardTileFontSize;
	/**
	 * Stays 0 when there is no paid, non-trial purchase order, and getNextDeliveryText reads 0 as
	 * no known expiry.
	 */
	private long mSubscriptionExpiresAt;
	/**
	 * Cached by setData so callers can read the total without walking the list again.
	 */
	private int mNumberOfAvailableQuestions = 0;

	public HomeSectionUserCertificationsAdapter(@NonNull Context context) {
		Debug.v();

		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);

		// The pixel dimension is divided by screen density to give a plain number, e.g. 32px at
		// density 2.0 gives 16; a product variable can then replace this default.
		float cardTileFontSize = context.getResources().getDimension(R.dimen.text_size_16) / context.getResources().getDisplayMetrics().density;
		mCardTileFontSize = AssetHelper.loadProductVar(context, context.getString(R.string.card_title_font_size), cardTileFontSize);

		// Free orders are skipped so their receipt expiry is never read, and the expiry keeps its
		// default of 0.
		PurchaseOrderAsset purchaseOrderAsset = UserHelper.getUpgradeStatus(context).highestNonTrialActivePurchaseOrder;
		if (purchaseOrderAsset != null && !purchaseOrderAsset.isFree()) {
			mSubscriptionExpiresAt = purchaseOrderAsset.getPurchaseReceipt().getExpiresAt();
		}
	}

	/**
	 * Checks run in order: a zero delivery date gives the extended text before the expiry is
	 * compared. A subscription that ends before the next delivery gives the expiring warning.
	 * Otherwise the date is shown as weekday, short month and day.
	 */
	private String getNextDeliveryText(@NonNull UserCertificationAsset userCertificationAsset) {
		if (userCertificationAsset.getNextQuestionsDeliveryDate() == 0) {
			return mContext.getString(R.string.certification_extended);
		} else if(mSubscriptionExpiresAt != 0 && mSubscriptionExpiresAt < userCertificationAsset.getNextQuestionsDeliveryDate()) {
			return mContext.getString(R.string.subscription_expiring_soon);
		} else {
			// The date is formatted in UTC and in the device's default locale.
			return DateFormatUtils.format(userCertificationAsset.getNextQuestionsDeliveryDate(), "EEEE, MMM d", TimeZone.getTimeZone("UTC"), Locale.getDefault());
		}
	}

	/**
	 * Returns earned credits as a percentage of the required minimum, e.g. 3 of 12 gives 25.0.
	 */
	private float getProgress(@NonNull UserCertificationAsset userCertificationAsset) {
		CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();

		float progress = 0;

		// A minimum of zero or less leaves progress at 0 instead of dividing by it.
		if (certificationAsset.getMinimumCreditsRequired() > 0) {
			progress = ((float) userCertificationAsset.getNumberOfEarnedCredits() / (float) certificationAsset.getMinimumCreditsRequired()) * 100;
		}

		return progress;
	}

	private String getProgressText(@NonNull UserCertificationAsset userCertificationAsset) {
		CertificationAsset certificationAsset = userCertificationAsset.getCertificationAsset();

		return mContext.getResources().getString(R.string.progress_x_x, String.valueOf(userCertificationAsset.getNumberOfEarnedCredits()), String.valueOf(certificationAsset.getMinimumCreditsRequired()));
	}

	/**
	 * Send the user to the User Certification screen for the selected {@link UserCertificationAsset}.
	 *
	 * @param userCertificationAsset A {@link UserCertificationAsset} object.
	 */
	private void openUserCertification(@NonNull UserCertificationAsset userCertificationAsset) {
		Debug.v();
		// construct a fake navigation item
		NavigationItemAsset navigationItem = new NavigationItemAsset();
		// The destination name, display name and resource id are enough for FragmentFactory to
		// open the certification screen for this item.
		navigationItem.setName(userCertificationAsset.getCertificationAsset().getDisplayName());
		navigationItem.setNavigationDestination("internal_user_certification");
		navigationItem.setResourceId(userCertificationAsset.getId());

		// The context must be an Activity, or this cast throws when a row is tapped.
		FragmentFactory.setFragment((Activity) mContext, navigationItem);
	}

	private void setCertificationTitle(@NonNull TextView title, @NonNull UserCertificationAsset userCertificationAsset) {
		title.setTextSize(mCardTileFontSize);
		title.setText(userCertificationAsset.getCertificationAsset().getDisplayNameAsSpanned());
	}

	private void setNotificationView(@NonNull TextView textView, @NonNull UserCertificationAsset userCertificationAsset) {
		Debug.v();
		int availability = userCertificationAsset.getAvailableQuestions().size();
		// A count of zero hides the badge, so recycled rows lose the badge from an earlier item.
		textView.setVisibility(availability > 0 ? View.VISIBLE : View.GONE);
		textView.setText(String.valueOf(availability));
	}

	// =============================================================================================
	// RecyclerView.Adapter Methods
	// =============================================================================================

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(position);

		// The state value doubles as the view type that onCreateViewHolder switches on.
		return userCertificationAsset.getUserCertificationState();
	}

	public int getNumberOfAvailableQuestions() {
		return mNumberOfAvailableQuestions;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		Debug.v("position: %d", position);

		// The fallback holder from onCreateViewHolder does not implement ViewHolderBinder, so rows
		// with an unknown state stay empty.
		if (holder instanceof ViewHolderBinder) {
			((ViewHolderBinder) holder).bind();
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// view types are the user certification states: 1 unstarted, 2 in progress, 3 completed
		switch (viewType) {
			case 1:
				return new UnstartedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_unstarted, parent, false));

			case 2:
				return new InProgressViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_in_progress, parent, false));

			case 3:
				return new CompletedViewHolder(mLayoutInflater.inflate(R.layout.home_section_user_certification_completed, parent, false));

			default:
				// An unknown state gets a blank placeholder view, so the list still renders
				// instead of throwing.
				return new RecyclerView.ViewHolder(new View(mContext)) {};
		}

	}

	public void setData(@NonNull ArrayList<Asset> assets) {
		Debug.v();

		// The adapter keeps the caller's list instance rather than a copy of it.
		mData = assets;

		int numberOfAvailableQuestions = 0;

		for (Asset asset : assets) {
			UserCertificationAsset userCertificationAsset = (UserCertificationAsset) asset;
			int userCertificationState = userCertificationAsset.getUserCertificationState();

			// only in progress and completed certifications count
			if (userCertificationState == 2 || userCertificationState == 3) {
				numberOfAvailableQuestions += userCertificationAsset.getAvailableQuestions().size();
			}
		}

		mNumberOfAvailableQuestions = numberOfAvailableQuestions;

		// A full rebind, since both the items and their view types may have changed.
		notifyDataSetChanged();
	}

	// =============================================================================================
	// ViewHolder(s)
	// =============================================================================================

	class CompletedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

		TextView title;
		TextView progressNumber;
		TextView notificationText;
		TextView nextDelivery;

		CompletedViewHolder(View view) {
			super(view);

			title = view.findViewById(R.id.title);
			progressNumber = view.findViewById(R.id.progress_number);
			notificationText = view.findViewById(R.id.notification_text);
			nextDelivery = view.findViewById(R.id.next_delivery);
		}

		@Override
		public void bind() {
			final UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

			setCertificationTitle(title, userCertificationAsset);

			progressNumber.setText(getProgressText(userCertificationAsset));

			setNotificationView(notificationText, userCertificationAsset);

			boolean hasDeliveryDate = userCertificationAsset.getNextQuestionsDeliveryDate() != 0;

			// The icon is cleared when there is no date, because a recycled view may still carry
			// the icon set for another item.
			if (hasDeliveryDate) {
				nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_delivery_text_primary), null, null, null);
				nextDelivery.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_small));
			} else {
				nextDelivery.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			}

			nextDelivery.setText(getNextDeliveryText(userCertificationAsset));

			itemView.setOnClickListener(view -> openUserCertification(userCertificationAsset));
		}
	}

	class InProgressViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

		TextView title;
		TextView nextDelivery;
		ProgressRing progressRing;
		TextView progressNumber;
		TextView notificationText;

		InProgressViewHolder(View view) {
			super(view);

			title = view.findViewById(R.id.title);
			nextDelivery = view.findViewById(R.id.next_delivery);
			progressRing = view.findViewById(R.id.progress_ring);
			progressNumber = view.findViewById(R.id.progress_number);
			notificationText = view.findViewById(R.id.notification_text);
		}

		@Override
		public void bind() {
			final UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

			setCertificationTitle(title, userCertificationAsset);

			// Hidden when there is no delivery date, though the text is still set so the view
			// stays current.
			nextDelivery.setVisibility(userCertificationAsset.getNextQuestionsDeliveryDate() == 0 ? View.GONE : View.VISIBLE);
			nextDelivery.setText(getNextDeliveryText(userCertificationAsset));

			// The start value is reset on every bind, before the percentage from getProgress is
			// applied.
			progressRing.setInitialValue(0);
			progressRing.setProgress(getProgress(userCertificationAsset));

			progressNumber.setText(getProgressText(userCertificationAsset));

			setNotificationView(notificationText, userCertificationAsset);

			itemView.setOnClickListener(view -> openUserCertification(userCertificationAsset));
		}
	}

	class UnstartedViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

		TextView title;

		UnstartedViewHolder(View view) {
			super(view);

			title = view.findViewById(R.id.title);
		}

		@Override
		public void bind() {
			final UserCertificationAsset userCertificationAsset = (UserCertificationAsset) mData.get(getAdapterPosition());

			setCertificationTitle(title, userCertificationAsset);

			// Unstarted certifications do not open a screen; a tap shows a dialog instead.
			itemView.setOnClickListener(view -> {
				// Product variables can override the title and message, and the bundled strings
				// are the fallback; the default message includes the product email.
				String title = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_title), mContext.getString(R.string.your_certifications_not_registered));
				String message = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.certification_locked_alert_subtitle), mContext.getString(R.string.for_assistance_contact_us_x, App.getInstance(mContext).getProductEmail()));

				new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.contact_us, (DialogInterface dialog, int which) -> {
					String productName = App.getInstance(mContext).getProductName();

					// The cast needs an Activity context; the subject and body both name the
					// product.
					new Utils.SupportEmailIntentBuilder((Activity) mContext)
					.setSubject(mContext.getString(R.string.register_certifications, productName))
					.setBody(mContext.getString(R.string.need_assistance_registering_certifications, productName))
					.startIntent();
				})
				.create().show();
			});

		}
	}

}
