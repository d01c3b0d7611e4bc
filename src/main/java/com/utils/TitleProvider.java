/*
 * Contract for supplying a title string for a given position index.
 */
package com.utils;

public interface TitleProvider {
    public String getTitle(int position);
}
