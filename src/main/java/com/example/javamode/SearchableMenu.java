/*
 * Contract for a menu that accepts a search query string sent from the client.
 */
package com.example.javamode;

public interface SearchableMenu {
    void setSearchQueryFromClient(String query);
}
