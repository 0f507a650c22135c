/*
 * Holds one local search match: the matched text as key, its model type, a numeric entity id, an
 * image URL and words. Each value is read and written through plain getters and setters with no
 * checks.
 */
package com.bridania.master.search;

public class SearchResult {
    private String key;
    private String type;
    private long entityId;
    private String words;
    private String image;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
