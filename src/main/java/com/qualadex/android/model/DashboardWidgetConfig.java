package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The {@code config} JSON of a dashboard widget: the attachment the Resume card shows, and the Today
 * card's title, suggested study goals and quick start navigation item.
 */
public class DashboardWidgetConfig extends Asset {

    public static final Parcelable.Creator<DashboardWidgetConfig> CREATOR = new Parcelable.Creator<DashboardWidgetConfig>() {
        @Override
        public DashboardWidgetConfig createFromParcel(Parcel in) {
            return new DashboardWidgetConfig(in);
        }

        @Override
        public DashboardWidgetConfig[] newArray(int size) {
            return new DashboardWidgetConfig[size];
        }
    };

    @Expose
    public int resume_card_attachment_id;
    @Expose
    public String today_goal_card_title;
    @Expose
    public int today_quick_start_nav_item_id;
    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals;

    /** The navigation item of {@link #today_quick_start_nav_item_id}, loaded by the widget. */
    public NavigationItemAsset quickStartNavItem;

    public DashboardWidgetConfig() {
    }

    private DashboardWidgetConfig(@NonNull Parcel in) {
        resume_card_attachment_id = in.readInt();
        today_goal_card_title = in.readString();
        today_quick_start_nav_item_id = in.readInt();
        today_suggested_goals = in.createTypedArrayList(StudyGoalOption.CREATOR);
        quickStartNavItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resume_card_attachment_id);
        dest.writeString(today_goal_card_title);
        dest.writeInt(today_quick_start_nav_item_id);
        dest.writeTypedList(today_suggested_goals);
        dest.writeParcelable(quickStartNavItem, flags);
    }
}
