/*
 * Mutable record of what one player's heads browser is showing: the player's UUID, the category
 * being viewed, the current page and the search query. Each setter returns this, so calls can be
 * chained, for example new HeadsViewStatus().setPlayer(id).setCurrentPage(1).
 */
package net.jalrobex.mobs.impl.customMobs.creator.headsData;

import java.util.UUID;

public class HeadsViewStatus {
    private UUID player;
    private HeadCategory viewingCategory;
    /**
     * Starts at 0 until set; HeadsHandler treats pages as 1-based with 45 heads each, so page 2
     * skips the first 45.
     */
    private int currentPage;
    private String query;

    public String getQuery() {
        return query;
    }

    public HeadsViewStatus setQuery(String query) {
        this.query = query;
        return this;
    }

    public UUID getPlayer() {
        return player;
    }

    public HeadsViewStatus setPlayer(UUID player) {
        this.player = player;
        return this;
    }

    public HeadCategory getViewingCategory() {
        return viewingCategory;
    }

    public HeadsViewStatus setViewingCategory(HeadCategory viewingCategory) {
        this.viewingCategory = viewingCategory;
        return this;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public HeadsViewStatus setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        return this;
    }
}
