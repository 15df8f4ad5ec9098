/*
 * Carries a chosen phone contact between screens as a Parcelable. writeToParcel writes id, name,
 * phone list and photo uri in that order, and the creator reads them back in the same order
 * through the constructor.
 */
package com.cyvovan.locator.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A phone contact chosen for a new friend: its id, name, every phone number and photo uri.
 */
public class Contact implements Parcelable {

    private long id;
    private String name;
    private ArrayList<String> phone;
    private String photoUri;

    public Contact(long id, String name, ArrayList<String> phone, String photoUri) {
        this.id = id;
        this.name = name;
        // A null list becomes an empty one, so getPhone returns a list even when the caller passes
        // null.
        this.phone = phone == null ? new ArrayList<String>() : phone;
        this.photoUri = photoUri;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getPhone() {
        return phone;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeStringList(this.phone);
        dest.writeString(this.photoUri);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            // The reads must follow the order of writeToParcel. Changing one side without the
            // other shifts every later field, so the name would be read from the phone list's
            // bytes, for example.
            return new Contact(source.readLong(), source.readString(), source.createStringArrayList(),
                    source.readString());
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
