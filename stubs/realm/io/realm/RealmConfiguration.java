// Stand-in for Realm Java (io.realm:realm-android-library): see Realm in this folder.
package io.realm;

/**
 * Where a Realm keeps its data: a file in the app's files directory, first copied from an asset.
 */
public class RealmConfiguration {

    final String mName;
    final String mAssetFile;

    private RealmConfiguration(Builder builder) {
        mName = builder.mName;
        mAssetFile = builder.mAssetFile;
    }

    /**
     * Builds a configuration.
     */
    public static class Builder {

        private String mName = "default.realm";
        private String mAssetFile;

        /**
         * A configuration of the default file.
         */
        public Builder() {
        }

        /**
         * The file's name in the app's files directory.
         */
        public Builder name(String name) {
            mName = name;
            return this;
        }

        /**
         * The model classes: all of them are kept here, so this only takes the module.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        /**
         * The schema version: one schema is kept here, so this only takes the number.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * Migrations are not kept here: there is nothing to set.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * The asset that the file is copied from when it doesn't exist.
         */
        public Builder assetFile(String assetFile) {
            mAssetFile = assetFile;
            return this;
        }

        /**
         * The configuration.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
