/*
 * Holds plan data as three Parcelable levels so it can be passed between Android components:
 * PlanDetail owns a list of planDetail packages and a list of promotion entries, and each
 * planDetail owns its own list of featuresData. Each class writes its fields to a Parcel in a
 * fixed order in writeToParcel and reads them back in that same order in its Parcel constructor,
 * which its static CREATOR calls. Nested lists are written with writeTypedList and rebuilt with
 * readTypedList, so each level uses the CREATOR of the type below it.
 */
package com.evrania.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level container; getplan/setplan and getpromotions/setpromotions expose the two lists
 * directly, and the setters store the list they are given rather than a copy of it.
 */
public class PlanDetail implements Parcelable {
    private List<planDetail> packages;
    private List<promotion> promotions;

    public List<planDetail> getplan() {
        return packages;
    }

    public void setplan(List<planDetail> packages) {
        this.packages = packages;
    }

    public List<promotion> getpromotions() {
        return promotions;
    }

    public void setpromotions(List<promotion> promotions) {
        this.promotions = promotions;
    }

    /**
     * Starting both lists empty means a new object returns empty lists rather than null, and
     * writeToParcel has a list to write for each field.
     */
    public PlanDetail() {
        packages = new ArrayList<>();
        promotions = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Packages go first and promotions second; the Parcel constructor reads them in this
        // order, so swapping them here alone would misread both lists.
        out.writeTypedList(packages);
        out.writeTypedList(promotions);
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds a PlanDetail from a
     * Parcel.
     */
    public static Creator<PlanDetail> CREATOR = new Creator<PlanDetail>() {
        public PlanDetail[] newArray(int size) {
            return new PlanDetail[size];
        }

        public PlanDetail createFromParcel(Parcel in) {
            return new PlanDetail(in);
        }
    };

    public PlanDetail(Parcel in) {
        // readTypedList adds into the list it is given, so both lists must exist before the reads
        // below.
        packages = new ArrayList<>();
        promotions = new ArrayList<>();
        in.readTypedList(packages, planDetail.CREATOR);
        in.readTypedList(promotions, promotion.CREATOR);
    }

    /**
     * One package; its four strings are written before its feature list, and getFeatures returns
     * the same list object the instance holds.
     */
    public static class planDetail implements Parcelable {
        private String package_id = "";
        private String display_name = "";
        private String price = "";
        private String description = "";
        private List<featuresData> features;

        public planDetail() {
            features = new ArrayList<>();
        }

        public List<featuresData> getFeatures() {
            return features;
        }

        public void setFeatures(List<featuresData> features) {
            this.features = features;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {

            // Four strings and then the feature list; the Parcel constructor below must read them
            // in exactly this order.
            out.writeString(package_id);
            out.writeString(display_name);
            out.writeString(price);
            out.writeString(description);
            out.writeTypedList(features);


        }

        public static Creator<planDetail> CREATOR = new Creator<planDetail>() {
            public planDetail[] newArray(int size) {
                return new planDetail[size];
            }

            public planDetail createFromParcel(Parcel in) {
                return new planDetail(in);
            }
        };

        /**
         * Values read here replace the empty-string defaults, including a null if a null string
         * was written.
         */
        public planDetail(Parcel in) {
            package_id = in.readString();
            display_name = in.readString();
            price = in.readString();
            description = in.readString();
            // The list is created before readTypedList because that call fills a list it is given.
            features = new ArrayList<>();
            in.readTypedList(features, featuresData.CREATOR);

        }

        public String getPackage_id() {
            return package_id;
        }

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

    }

    /**
     * Promotion entry made of three strings; the no-arg constructor keeps their empty-string
     * defaults.
     */
    public static class promotion implements Parcelable {
        private String id = "";
        private String url = "";
        private String introduction_text = "";

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIntroduction_text() {
            return introduction_text;
        }

        public void setIntroduction_text(String introduction_text) {
            this.introduction_text = introduction_text;
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {

            // Written as id, url, then introduction_text, which the Parcel constructor reads back
            // in the same order.
            out.writeString(id);
            out.writeString(url);
            out.writeString(introduction_text);


        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static Creator<promotion> CREATOR = new Creator<promotion>() {
            public promotion[] newArray(int size) {
                return new promotion[size];
            }

            public promotion createFromParcel(Parcel in) {
                return new promotion(in);
            }
        };

        public promotion(Parcel in) {
            id = in.readString();
            url = in.readString();
            introduction_text = in.readString();
        }

        public promotion() {
        }
    }

    /**
     * A single feature inside a package, parcelled as two strings; it holds no lists of its own.
     */
    public static class featuresData implements Parcelable{


        private String display_name = "";
        private String description = "";

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getdescription() {
            return description;
        }

        public void setdescription(String description) {
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {

            // Display name first, then description; the Parcel constructor depends on this order.
            out.writeString(display_name);
            out.writeString(description);



        }

        public static Creator<featuresData> CREATOR = new Creator<featuresData>() {
            public featuresData[] newArray(int size) {
                return new featuresData[size];
            }

            public featuresData createFromParcel(Parcel in) {
                return new featuresData(in);
            }
        };

        public featuresData(Parcel in) {
            display_name = in.readString();
            description = in.readString();
        }

        public featuresData() {
        }
    }

}
