package de.fensavia.daisyapp.model;

/**
 * Something that can be kept in the favorites: a fee schedule entry or a paragraph.
 */
public interface FavoriteItem {

    boolean isFavorite();

    void setFavorite(boolean favorite);
}
