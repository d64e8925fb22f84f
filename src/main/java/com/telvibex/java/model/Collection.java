/*
 * Describes a collection both as Gson reads it from JSON and as ORMLite stores it in the
 * collections table. Only the scalar fields have columns; backgrounds, photo sizes and
 * photo-filter variations come from JSON alone, so they are null on a row loaded from the
 * database. Each variation object maps the JSON keys "1", "2" and "3" to three fields, and its
 * lookup method falls back to variation 1 for any other id. Equality and hashing use only the
 * server collectionId, never the local row id.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telvibex.java.model.filters.Filter;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "collections")
public class Collection implements Serializable {

    /**
     * Local primary key generated by the database, separate from the server id; it has no
     * accessor.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int private_id;

    /**
     * Server id; it is the only value equals and hashCode compare.
     */
    @SerializedName("id")
    @DatabaseField(columnName = COL_COLLECTION_ID)
    private int collectionId;

    @SerializedName("variations")
    @DatabaseField(columnName = COL_VARIATIONS)
    private int variations;

    /**
     * Not annotated as a database field, so it is lost on a round trip through the table.
     */
    @SerializedName("backgrounds")
    private Backgrounds backgrounds;

    @SerializedName("photo_sizes")
    private PhotoSizes photoSizes;

    @SerializedName("photo_filters")
    private PhotoFiltersVariations photoFiltersVariations;

    @SerializedName("name")
    @DatabaseField(columnName = COL_NAME)
    private String name;

    @SerializedName("thumbnail")
    @DatabaseField(columnName = COL_THUMBNAIL)
    private String thumbnail;

    @SerializedName("thumbnail_retina")
    @DatabaseField(columnName = COL_THUMBNAIL_RETINA)
    private String thumbnailRetina;

    /**
     * Stored with a default of false; there is no setter, so it is set only by parsing or loading.
     */
    @SerializedName("is_photo_collection")
    @DatabaseField(columnName = COL_IS_PHOTO_COLLECTION, defaultValue = "false")
    private boolean isPhotoCollection;

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getVariations() {
        return variations;
    }

    public void setVariations(int variations) {
        this.variations = variations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailRetina() {
        return thumbnailRetina;
    }

    public void setThumbnailRetina(String thumbnailRetina) {
        this.thumbnailRetina = thumbnailRetina;
    }

    public boolean isPhotoCollection() {
        return isPhotoCollection;
    }

    /**
     * Two collections are equal when their server ids match, whatever their names or row ids; for
     * example, id 7 named "A" equals id 7 named "B".
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Collection) {
            Collection compareTo = (Collection) o;

            if (compareTo.collectionId == this.collectionId) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Returns the same field equals compares, so equal collections always hash alike in sets
        // and maps.
        return collectionId;
    }

    @Override
    public String toString() {
        // Prints only the id and name; the nested variation objects are left out.
        final StringBuffer sb = new StringBuffer("Collection{");
        sb.append("collectionId=").append(collectionId);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public Collection.PhotoSizes getPhotoSizes() {
        return photoSizes;
    }

    public Collection.PhotoFiltersVariations getPhotoFiltersVariations() {
        return photoFiltersVariations;
    }

    /**
     * Maps the JSON keys "1" to "3" to one background string each.
     */
    public class Backgrounds implements Serializable {
        @SerializedName("1")
        private String firstBackgroundVariation;

        @SerializedName("2")
        private String secondBackgroundVariation;

        @SerializedName("3")
        private String thirdBackgroundVariation;
    }

    public class PhotoFiltersVariations implements Serializable {
        @SerializedName("1")
        private PhotoFilter firstPhotoFilterVariation;

        @SerializedName("2")
        private PhotoFilter secondPhotoFilterVariation;

        @SerializedName("3")
        private PhotoFilter thirdPhotoFilterVariation;

        public PhotoFilter getFirstPhotoFilterVariation() {
            return firstPhotoFilterVariation;
        }

        public PhotoFilter getSecondPhotoFilterVariation() {
            return secondPhotoFilterVariation;
        }

        public PhotoFilter getThirdPhotoFilterVariation() {
            return thirdPhotoFilterVariation;
        }

        /**
         * Ids 1, 2 and 3 select the matching field, and any other id returns the first; for
         * example, 2 gives the second, while 0 or 4 give the first.
         */
        public PhotoFilter getPhotoFilterVariation(int variationId) {
            switch (variationId) {
                case 1:
                    return getFirstPhotoFilterVariation();
                case 2:
                    return getSecondPhotoFilterVariation();
                case 3:
                    return getThirdPhotoFilterVariation();
                default:
                    return getFirstPhotoFilterVariation();
            }
        }

        /**
         * One variation: the parsed "filter" list of Filter objects, plus a filter type string.
         */
        public class PhotoFilter implements Serializable {
            @SerializedName("filter")
            private List<Filter> filters;

            @SerializedName("filter_type")
            private String filterType;

            public List<Filter> getFilters() {
                return filters;
            }

            public String getFilterType() {
                return filterType;
            }
        }
    }

    public class PhotoSizes implements Serializable {

        @SerializedName("1")
        private PhotoSize firstPhotoSizeVariation;

        @SerializedName("2")
        private PhotoSize secondPhotoSizeVariation;

        @SerializedName("3")
        private PhotoSize thirdPhotoSizeVariation;

        /**
         * Same rule as the filter lookup: 3 gives the third size, and 5 falls back to the first.
         */
        public PhotoSize getPhotoSizeVariation(int variationId) {
            switch (variationId) {
                case 1:
                    return getFirstPhotoSizeVariation();
                case 2:
                    return getSecondPhotoSizeVariation();
                case 3:
                    return getThirdPhotoSizeVariation();
                default:
                    return getFirstPhotoSizeVariation();
            }
        }

        public PhotoSize getFirstPhotoSizeVariation() {
            return firstPhotoSizeVariation;
        }

        public PhotoSize getSecondPhotoSizeVariation() {
            return secondPhotoSizeVariation;
        }

        public PhotoSize getThirdPhotoSizeVariation() {
            return thirdPhotoSizeVariation;
        }

        /**
         * Width and height are 0 when the JSON omits them.
         */
        public class PhotoSize implements Serializable {
            @SerializedName("width")
            private int width;

            @SerializedName("height")
            private int height;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }

    /**
     * Column names shared by the annotations above and by queries; "_id" is the key name that
     * Android's CursorAdapter expects.
     */
    public static final String COL_ID = "_id";
    public static final String COL_COLLECTION_ID = "collection_id";
    public static final String COL_VARIATIONS = "variations";
    public static final String COL_NAME = "name";
    public static final String COL_THUMBNAIL = "thumbnail";
    public static final String COL_THUMBNAIL_RETINA = "thumbnail_retina";
    public static final String COL_IS_PHOTO_COLLECTION = "is_photo_collection";
}
