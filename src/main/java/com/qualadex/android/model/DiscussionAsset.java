/*
 * Holds one discussion message tied to a resource, with the author's name, an optional parent and
 * two timestamps. It can be rebuilt from a Parcel or created empty and filled through setters.
 * Unlike the other models it declares its own id and passes no base-class state through the
 * Parcel. The replies list, flashcardAsset and the two flags are in-memory view state only, so a
 * message rebuilt from a Parcel has an empty reply list, a null flashcardAsset and both flags
 * false.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

@SuppressWarnings({"MismatchedReadAndWriteOfArray", "UnusedAssignment"})
@Api(path = "discussions")
public class DiscussionAsset extends Asset
{
    // Starts empty so replies can be appended to a thread without a null check.
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();
    public FlashcardAsset flashcardAsset;
    public boolean isExpanded;
    public boolean isTopLevel;

    @Expose
    private int id;

    @Expose
    private int user_id;

    @Expose
    private int resource_id;

    @Expose
    private String resource_type;

    @Expose
    private String message;

    @Expose
    private String path;

    @Expose
    private String user_first_name;

    @Expose
    private String user_last_name;

    // Boxed so that a message can have no parent. writeValue and readValue carry null through the
    // Parcel intact.
    @Expose
    private Integer parent_id;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    // Reads the eleven fields in the same order writeToParcel writes them. Reordering either side
    // misreads every field after the change.
    private DiscussionAsset(Parcel in)
    {
        id = in.readInt();
        user_id = in.readInt();
        resource_id = in.readInt();
        resource_type = in.readString();
        message = in.readString();
        path = in.readString();
        user_first_name = in.readString();
        user_last_name = in.readString();
        // readValue returns the object that writeValue stored, so a null parent_id comes back as
        // null rather than 0.
        parent_id = (Integer) in.readValue(Integer.class.getClassLoader());
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>()
    {
        @Override
        public DiscussionAsset createFromParcel(Parcel in)
        {
            return new DiscussionAsset(in);
        }

        @Override
        public DiscussionAsset[] newArray(int size)
        {
            return new DiscussionAsset[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public long getCreatedAt()
    {
        return created_at;
    }

    // Builds the full first name plus only the initial of the last name, with a space only when
    // both are present. First "Jane" and last "Doe" give "Jane D". Only "Doe" gives "D". Two empty
    // or null names give an empty string.
    public String getDisplayName()
    {
        StringBuilder displayNameStringBuilder = new StringBuilder();

        boolean hasFirstName = !TextUtils.isEmpty(user_first_name);
        boolean hasLastName = !TextUtils.isEmpty(user_last_name);

        if (hasFirstName)
        {
            displayNameStringBuilder.append(user_first_name);
        }

        if (hasFirstName && hasLastName)
        {
            displayNameStringBuilder.append(" ");
        }

        if (hasLastName)
        {
            // charAt(0) is reached only after hasLastName has confirmed the string is non-empty,
            // so it cannot go out of range.
            displayNameStringBuilder.append(user_last_name.charAt(0));
        }

        return displayNameStringBuilder.toString();
    }

    public int getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public Integer getParentId()
    {
        return parent_id;
    }

    public String getPath()
    {
        return path;
    }

    public int getResourceId()
    {
        return resource_id;
    }

    public String getResourceType()
    {
        return resource_type;
    }

    public long getUpdatedAt()
    {
        return updated_at;
    }

    public String getUserFirstName()
    {
        return user_first_name;
    }

    public int getUserId()
    {
        return user_id;
    }

    public String getUserLastName()
    {
        return user_last_name;
    }

    public void setCreatedAt(long createdAt)
    {
        this.created_at = createdAt;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setParentId(Integer parentId)
    {
        this.parent_id = parentId;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void setResourceId(int resourceId)
    {
        this.resource_id = resourceId;
    }

    public void setResourceType(String resourceType)
    {
        this.resource_type = resourceType;
    }

    public void setUpdatedAt(long updatedAt)
    {
        this.updated_at = updatedAt;
    }

    public void setUserFirstName(String userFirstName)
    {
        this.user_first_name = userFirstName;
    }

    public void setUserId(int userId)
    {
        this.user_id = userId;
    }

    public void setUserLastName(String userLastName)
    {
        this.user_last_name = userLastName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order here is the read order in the Parcel constructor. Any field added must be
        // added at the same position in both.
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeString(message);
        dest.writeString(path);
        dest.writeString(user_first_name);
        dest.writeString(user_last_name);
        dest.writeValue(parent_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public DiscussionAsset() {}
}
