package de.fensavia.daisyapp.model;

import de.fensavia.daisyapp.util.FavoriteManager;

/**
 * Something that can be kept in the favorites: a fee schedule entry or a paragraph.
 */
public interface FavoriteItem {

    default boolean isFavorite() {
        return FavoriteManager.isFavorite(this);
    }

    default void setFavorite(boolean favorite) {
        FavoriteManager.setFavorite(this, favorite);
    }
}
