/*
 * Wraps a file path as a Glide model. equals and hashCode follow the path, so two MFile objects
 * for the same path count as the same key. With a null path, both fall back to object identity.
 */
package com.brinedor.photoplus.model;

public class MFile {

    public MFile(String path) {
        this.path = path;
    }

    public String path;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (path != null && o instanceof MFile) {
            return path.equals(((MFile) o).path);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (path != null) {
            return path.hashCode();
        }
        return super.hashCode();
    }
}
