/*
 * Holds one address-book contact (id, name, phone numbers, photo URI and email) and makes it
 * Parcelable for passing between Android components. writeToParcel writes the name, the numbers,
 * the photo URI as text and the email, and the Parcel constructor reads them back in that order.
 * contactId is not part of the parcel, so a rebuilt copy has it null.
 */
package com.sollelia.app.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Contact implements Parcelable {

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    private String contactId;
    private String contactName;
    private ArrayList<String> contactNumbers;
    private Uri contactPhotoUri;
    private String contactEmail;

    /**
     * Starts with an empty number list, so getContactNumbers returns a list even before numbers
     * are set.
     */
    public Contact() {
        this.contactNumbers = new ArrayList<>();
    }

    public Contact(Parcel p) {
        contactName = p.readString();
        contactNumbers = p.readArrayList(String.class.getClassLoader());
        contactPhotoUri = Uri.parse(p.readString());
        contactEmail = p.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getContactEmail() {
        return this.contactEmail;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return this.contactName;
    }

    /**
     * Returns the internal list itself, so any change the caller makes shows up in this contact.
     */
    public ArrayList<String> getContactNumbers() {
        return this.contactNumbers;
    }

    public Uri getContactPhotoUri() {
        return this.contactPhotoUri;
    }

    public void setContactEmail(String email) {
        this.contactEmail = email;
    }

    public void setContactId(String id) {
        contactId = id;
    }

    public void setContactName(String name) {
        this.contactName = name;
    }

    /**
     * Stores a shallow copy, so later changes to the caller's list do not reach this contact; a
     * null argument throws.
     */
    public void setContactNumber(ArrayList<String> numbers) {
        contactNumbers = (ArrayList<String>) numbers.clone();
    }

    public void setContactPhotoUri(Uri photoUri) {
        this.contactPhotoUri = photoUri;
    }

    @Override
    public String toString() {
        // Uses the list's own formatting, so a contact named Ann with two numbers prints as "Ann
        // [555, 556] ".
        return contactName + " " + contactNumbers + " ";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactName);
        dest.writeArray(contactNumbers.toArray());
        dest.writeString(contactPhotoUri.toString());
        dest.writeString(contactEmail);
    }


}
