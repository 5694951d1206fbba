/*
 * An immutable pair of name and path that travels between activities as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, name then path, or each
 * would read the other's value.
 */
package gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of the "Crop Image" folder: its name and full path. Parcelable so the gallery can hand
 * the list to the detail view in the "data" extra.
 */
public class ImageItem implements Parcelable {

    private final String name;
    private final String path;

    public ImageItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Called by CREATOR; reads in the order that writeToParcel wrote.
     */
    protected ImageItem(Parcel in) {
        name = in.readString();
        path = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
    }
}
