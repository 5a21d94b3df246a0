/*
 * Told for each feed when an item is added, updated or deleted; a deletion passes only the item's
 * id.
 */
package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.social.SocialItem;

public interface ISocialItemListener {
    void onNewItem(String feedId, SocialItem item);

    void onUpdateItem(String feedId, SocialItem item);

    void onDeleteItem(String feedId, String itemId);
}
