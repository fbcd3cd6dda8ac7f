/*
 * Holds one permission-request description made through the nested Builder: an optional title and
 * caution text, two display flags, and an insertion-ordered map from permission name to
 * NXPPermission. Callers chain Builder setters and addPermission calls, then call build(). Later
 * they flatten the map with toArrayRequestPermissions and toArrayRequestPermissionResults, whose
 * arrays line up index by index. The built object keeps the builder's own map, so entries added to
 * that builder after build() also show up here.
 */
package kr.co.callalin.mdev.android.permission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class NXPRequestPermissionInfo {

    private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;
    private String title;
    private String cautionText;
    private boolean visiblePrefix;
    private boolean visibleImage;

    @Override
    public String toString() {
        return "title: " + title + ", cautionText: " + cautionText +
                ", visibleImage: " + visibleImage + ", visiblePrefix: " + visiblePrefix +
                ", permissions: " + requestPermissionsHashMap.toString();
    }

    public NXPRequestPermissionInfo(Builder builder) {
        this.title = builder.title;
        this.cautionText = builder.cautionText;
        this.visiblePrefix = builder.visiblePrefix;
        this.visibleImage = builder.visibleImage;
        // The map reference is shared, not copied. Two build() calls on one Builder give objects
        // that see the same entries.
        this.requestPermissionsHashMap = builder.requestPermissionsHashMap;
    }

    public String getTitle() {
        return title;
    }

    public String getCautionText() {
        return cautionText;
    }

    public boolean getVisiblePrefix() {
        return visiblePrefix;
    }

    public boolean getVisibleImage() {
        return visibleImage;
    }

    /**
     * Returns the live map, so changes made through it alter what both toArray methods return.
     */
    public LinkedHashMap<String, NXPPermission> getRequestPermissionsHashMap() {
        return requestPermissionsHashMap;
    }

    /**
     * Keys come out in first-insertion order. Adding CAMERA, then LOCATION, then CAMERA again
     * yields [CAMERA, LOCATION], because re-putting a key replaces its value without moving it. A
     * null or empty map gives a zero-length array.
     */
    public String[] toArrayRequestPermissions() {
        if(requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty()) {
            return new String[0];
        } else {
            Set<String> permissions = requestPermissionsHashMap.keySet();
            return permissions.toArray(new String[permissions.size()]);
        }
    }

    /**
     * Walks values in the same order as toArrayRequestPermissions, so index i holds the grant
     * result for permission i. A null value is skipped without advancing index, which leaves
     * unused 0 slots at the end. Builder itself never stores null.
     */
    public int[] toArrayRequestPermissionResults() {
        if(requestPermissionsHashMap == null || requestPermissionsHashMap.isEmpty()) {
            return new int[0];
        } else {
            int[] grantResults = new int[requestPermissionsHashMap.size()];
            int index = 0;
            Iterator<NXPPermission> nxpPermissionIterator = requestPermissionsHashMap.values().iterator();
            while (nxpPermissionIterator.hasNext()) {
                NXPPermission permission = nxpPermissionIterator.next();
                if(permission == null) {
                    continue;
                }
                grantResults[index] = permission.getGrantResult();
                index++;
            }

            return grantResults;
        }
    }

    /**
     * The Builder starts with both display flags true, title and caution text null, and an empty
     * map. Each setter returns this for chaining.
     */
    public static class Builder {
        private LinkedHashMap<String, NXPPermission> requestPermissionsHashMap;
        private String title;
        private String cautionText;
        private boolean visiblePrefix;
        private boolean visibleImage;

        public Builder() {
            visiblePrefix = true;
            visibleImage = true;
            requestPermissionsHashMap = new LinkedHashMap<>();
        }

        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder setCautionText(@Nullable String cautionText) {
            this.cautionText = cautionText;
            return this;
        }

        public Builder setVisiblePrefix(boolean visiblePrefix) {
            this.visiblePrefix = visiblePrefix;
            return this;
        }

        public Builder setVisibleImage(boolean visibleImage) {
            this.visibleImage = visibleImage;
            return this;
        }

        /**
         * A repeated permission name replaces the earlier NXPPermission, including any grant
         * result given through the other overloads, but keeps its original position.
         */
        public Builder addPermission(@NonNull String permission) {
            if(requestPermissionsHashMap != null) {
                requestPermissionsHashMap.put(permission, new NXPPermission(permission));
            }
            return this;
        }

        public Builder addPermission(@NonNull String permission, int grantResult) {
            if(requestPermissionsHashMap != null) {
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, grantResult));
            }
            return this;
        }

        public Builder addPermission(@NonNull String permission, int grantResult, String msg) {
            if(requestPermissionsHashMap != null) {
                requestPermissionsHashMap.put(permission, new NXPPermission(permission, grantResult, msg));
            }
            return this;
        }

        public NXPRequestPermissionInfo build() {
            return new NXPRequestPermissionInfo(this);
        }
    }
}
